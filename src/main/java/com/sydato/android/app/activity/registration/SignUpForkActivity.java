/*
 * Offers three buttons: sign up through SignUpActivity, log in through SSO or the standard login,
 * or close. Both child screens start with the same REQUEST_CODE, so an OK from either one finishes
 * this screen with RESULT_OK. A cancelled child leaves this screen open.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Asked when a feature needs an account: sign up or log in. The result of either is passed back.
 */
public class SignUpForkActivity extends ObservableActivity {

    /**
     * Shared by the sign-up and login screens; onActivityResult does not need to tell them apart.
     */
    private static final int REQUEST_CODE = 30;

    public static void start(Context context) {
        Intent intent = new Intent(context, SignUpForkActivity.class);
        if (!(context instanceof Activity)) {
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SignUpForkActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        // Does nothing when the fragment is not attached to an activity.
        if (activity != null) {
            // startActivityFromFragment routes the result to the fragment's own onActivityResult.
            activity.startActivityFromFragment(fragment, new Intent(activity, SignUpForkActivity.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_fork);

        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.startForResult(SignUpForkActivity.this, REQUEST_CODE);
            }
        });
        findViewById(R.id.log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the login type is chosen, so both SSO and standard logins count;
                // sign-up taps are not tracked.
                AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                        .setEvent("GuideUserLogin")
                        .build());
                // SSO clients log in through SSOLoginActivity, all others through LoginActivity.
                if (AccountUtil.isSSOClient(SignUpForkActivity.this)) {
                    SSOLoginActivity.startForResult(SignUpForkActivity.this, REQUEST_CODE);
                } else {
                    LoginActivity.startForResult(SignUpForkActivity.this, REQUEST_CODE);
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the result code is passed back; the child's data intent is dropped.
            setResult(RESULT_OK);
            finish();
        }
    }
}
