/*
 * Holds the profile form for a sign-in whose account does not exist yet. startForResult posts the
 * data as a sticky event before launching, so the data is on the bus when the layout inflates. The
 * screen receives bus events only while resumed, and a BackEvent ends it as cancelled.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.CreateUserData;

import de.greenrobot.event.EventBus;

/**
 * Finishes creating the account of a sign-in whose account does not exist yet. CreateUserView
 * reads the data from the sticky bus event and closes the screen once the user is created.
 */
public class CompleteCreateUserActivity extends ObservableActivity {

    public static void startForResult(Activity activity, int requestCode, CreateUserData data) {
        // Posted before the start so the sticky data is already there when onCreate inflates the
        // form.
        EventBus.getDefault().postSticky(data);
        activity.startActivityForResult(new Intent(activity, CompleteCreateUserActivity.class), requestCode);
    }

    public void onEventMainThread(CredentialsPresenter.BackEvent event) {
        // Reports the screen as cancelled, so the caller knows no account was created.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_create_user);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. Non-sticky events posted while the screen is paused never
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
