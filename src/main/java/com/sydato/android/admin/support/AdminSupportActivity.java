/*
 * Screen that hosts the admin support view. start() packs a guide id into the launching intent
 * through GuideParams, and onCreate inflates the layout whose SupportView reads those extras back.
 * Each resume logs a support-view analytics event.
 */
package com.sydato.android.admin.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;

public class AdminSupportActivity extends AppCompatActivity {

    SupportView supportView;

    /**
     * The guide id travels only as intent extras; it later appears in the support email body, the
     * phone dialog and the guide id text.
     */
    public static void start(Context context, int guideId) {
        Intent intent = new Intent(context, AdminSupportActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        this.supportView = (SupportView) findViewById(R.id.supportView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without one, no custom action bar, title clearing
        // or back icon is set up.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(null);
            setTitle(null);
            ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        supportView.trackSupportView();
    }

    /**
     * Only the home arrow is consumed, and it behaves like the system back button; any other item
     * returns false and is left unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }
}
