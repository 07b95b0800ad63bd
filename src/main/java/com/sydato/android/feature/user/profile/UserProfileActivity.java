package com.sydato.android.feature.user.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.feature.user.profile.ui.ProfilePageAdapter;
import com.sydato.android.feature.user.profile.ui.UserProfileContainerView;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * The current user's profile: messages, alerts and connections (UserProfileContainerView). A
 * gb://profile/<page>/ link opens that page; REDIRECTED tells that the screen came from such a link.
 */
public class UserProfileActivity extends ObservableActivity {

    public static boolean REDIRECTED = false;

    private UserProfileContainerView containerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);

        containerView = (UserProfileContainerView) findViewById(R.id.userProfileContainerView);
        containerView.setView(GlobalsUtil.CURRENT_USER);

        Uri link = getIntent().getData();
        REDIRECTED = link != null;
        if (link != null && !link.getPathSegments().isEmpty()) {
            String page = link.getPathSegments().get(0);
            if ("messages".equals(page)) {
                containerView.setPage(ProfilePageAdapter.PAGE_MESSAGES);
            } else if ("alerts".equals(page)) {
                containerView.setPage(ProfilePageAdapter.PAGE_ALERTS);
            } else if ("connections".equals(page)) {
                containerView.setPage(ProfilePageAdapter.PAGE_CONNECTIONS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Signing out on the edit screen leaves no profile to show.
        if (GlobalsUtil.CURRENT_USER == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        containerView.updateAlertsReadState();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.user_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.editProfile) {
            EditSettingsActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
