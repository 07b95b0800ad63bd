/*
 * Adds a sign-in gate to RegistrationAction, using a login flag fixed at construction.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Intent;

import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.util.GlobalsUtil;

/**
 * For a session that needs a signed-in user: a user who is not signed in is sent to sign in
 * first, and the session is added once that succeeded.
 */
public class RequireLoginRegistrationAction extends RegistrationAction {

    /**
     * Request code that links the sign-up result back to handleActivityResult.
     */
    private static final int REQUEST_LOGIN = 11;

    private final boolean isLoggedIn;

    public RequireLoginRegistrationAction(SessionActionView view, boolean isOnMySchedule, boolean isLoggedIn) {
        super(view, isOnMySchedule);
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public void run() {
        if (isLoggedIn) {
            super.run();
        } else {
            // Started for a result from the view's activity, which has to forward its activity
            // result here.
            SignUpForkActivity.startForResult(view.activity, REQUEST_LOGIN);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; what matters is whether a current user exists afterwards. If
        // sign-in is cancelled and there is no user, nothing happens.
        if (requestCode == REQUEST_LOGIN && GlobalsUtil.CURRENT_USER != null) {
            super.run();
        }
    }
}
