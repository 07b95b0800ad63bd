/*
 * Starts the password reset screen for a result, with an email under the "email" extra;
 * SingleFragmentActivity shows the fragment that makeFragment returns.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.ResetPasswordFragment;

/**
 * Hosts ResetPasswordFragment, which reads the "email" extra to fill in its field.
 */
public class ResetPasswordActivity extends SingleFragmentActivity {

    public static void startForResult(Activity activity, String email, int requestCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("email", email);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Fragment makeFragment() {
        // A new fragment on each call, with no arguments set.
        return new ResetPasswordFragment();
    }
}
