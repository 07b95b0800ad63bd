/*
 * Opened through start with a Parcelable User. onCreate sets up a toolbar without a title and
 * hands the user to PublicProfileView.refresh, and the toolbar's home button closes the screen.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.ActionBarUtil;

/**
 * Another user's public profile (PublicProfileView), for the user passed to start.
 */
public class PublicProfileActivity extends ObservableActivity {

    /**
     * The user travels as a Parcelable extra, so the screen gets its own unparcelled copy, not the
     * caller's object.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, PublicProfileActivity.class);
        // The "user" key must match the one read in onCreate.
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);

        // If the activity is started without this extra, refresh receives null.
        User user = getIntent().getParcelableExtra("user");
        ((PublicProfileView) findViewById(R.id.publicProfileView)).refresh(user);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity directly instead of navigating up to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
