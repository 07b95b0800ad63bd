/*
 * Activity that opens the deep-link URI carried in its intent's data. SSO clients with no
 * signed-in user are first sent to SSOLoginActivity, and an observer registered on the activity
 * waits for the result and retries the launch. Otherwise standalone builds are initialized, the
 * URI is handed to UriLauncher, and the activity finishes.
 */
package com.sydato.android.app.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GuideSet;

public class ExternalIntentReceiver extends ObservableActivity {
    /**
     * Set to this activity in onCreate before launchUri runs; launchUri casts it to Activity and
     * ObservableActivity.
     */
    Context mContext;

    protected static final int LOGIN_REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        launchUri(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a further link while the activity is alive, along the same path.
        launchUri(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Launch deep link uri intent
     * @param intent - holds the uri to launch
     */
    public void launchUri(final Intent intent) {
        if (AccountUtil.isSSOClient(getApplicationContext()) && !SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            Activity activity = (Activity) mContext;
            // Registered before the login starts so the result is observed.
            attachObserver(intent, mContext);
            SSOLoginActivity.startForResult(activity, LOGIN_REQUEST_CODE);
        } else {
            if (Build.isStandalone(ExternalIntentReceiver.this)) {
                Build.initializeStandalone(ExternalIntentReceiver.this);
                GuideSet.initialize(mContext);
            }
            // The intent must carry data, since getData() returning null would fail here.
            UriLauncher.launch(intent.getData().toString(), this);
            // finished once the link is launched: while the user signs in, it waits for the result
            finish();
        }
    }

    private void attachObserver(final Intent intent,final Context context) {
        ActivityDelegate.Observer loginObserver = new ActivityDelegate.Observer() {
            @Override
            public boolean onActivityResult(int requestCode, int result, Intent data) {
                // A cancelled or failed login does not relaunch, but the observer still removes
                // itself below, so it fires once.
                if (result == RESULT_OK) {
                    switch(requestCode) {
                        case LOGIN_REQUEST_CODE:
                            // Re-enters launchUri, which takes the launch branch if the login left
                            // the user signed in.
                            launchUri(intent);
                            break;
                    }
                }
                ((ObservableActivity) context).activityObservable.unregister(this);
                return super.onActivityResult(requestCode, result, data);
            }
        };
        ((ObservableActivity) context).activityObservable.register(loginObserver);
    }

}
