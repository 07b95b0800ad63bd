/*
 * Drives the sign-in screen reached from the home screen. A wrong password shows an error and
 * leaves the user signed out, while the right one finishes the screen with RESULT_OK and sets the
 * current user. Google sign-in runs in a web view: a failed load shows a connection error, and a
 * redirect is accepted only with the state of the page that made it. The forgotten-password link
 * carries the typed email to a reset screen, which asks the server for a reset email. Each test
 * leaves background work that the After method ends.
 */
package com.sydato.android.app.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.ResetPasswordActivity;
import com.sydato.android.ui.view.GoogleAuthenticationView;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Work the screens leave running ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void signInFromTheHomeScreenRefusesAWrongPassword() {
        Activity login = login();
        enter(login, "mira@example.com", "not-her-password");
        // The sign-in request runs in the background, so the test waits for the error text rather
        // than checking at once.
        AppDriver.idleUntil(() -> AppDriver.findText(login, login.getString(R.string.INCORRECT_CREDENTIALS)) != null);
        assertFalse(AppDriver.signedIn());

        // The same screen is used again, so a refused attempt must leave it able to sign in.
        enter(login, "mira@example.com", "harbor-pass1");
        AppDriver.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppDriver.signedIn());
        // CURRENT_USER is read right after the screen finishes, so the user's details must be in
        // place by then.
        assertEquals("Mira", GlobalsUtil.CURRENT_USER.getFirstName());
    }

    @Test
    public void googleSignsInANewUserThroughItsLoginPage() {
        Activity login = login();
        AppDriver.tap(login.findViewById(R.id.provider_google));
        GoogleAuthenticationView failed = AppDriver.find(login.getWindow().getDecorView(), GoogleAuthenticationView.class);
        // The state parameter of the first page's URL is kept to build a mismatching redirect
        // later on.
        String firstState = Uri.parse(shadowOf(failed).getLastLoadedUrl()).getQueryParameter("state");
        // A host lookup error reported to the web view's client stands for a lost connection. The
        // view must be removed and the connection error shown.
        failed.getWebViewClient().onReceivedError(failed, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(failed).getLastLoadedUrl());
        AppDriver.idleUntil(() -> failed.getParent() == null
                && AppDriver.findText(login, login.getString(R.string.ERROR_CHECK_CONNECTION)) != null);

        // A second tap makes a new page with a new state, which is why the first page's state does
        // not match it.
        AppDriver.tap(login.findViewById(R.id.provider_google));
        GoogleAuthenticationView page = AppDriver.find(login.getWindow().getDecorView(), GoogleAuthenticationView.class);
        String redirect = AppDriver.signInOnPage(page, "email", "noor.haddad@gmail.example", "first_name", "Noor", "last_name", "Haddad");
        // The first page's state is not this one's: its redirect is ignored.
        page.getWebViewClient().onPageStarted(page, redirect.replaceAll("state=[^&]*", "state=" + firstState), null);
        AppDriver.settle();
        assertFalse(AppDriver.signedIn());
        assertTrue(page.isAttachedToWindow());

        // The redirect carrying this page's own state signs in, creating the account from the
        // given names, and finishes the login screen with RESULT_OK.
        page.getWebViewClient().onPageStarted(page, redirect, null);
        AppDriver.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppDriver.signedIn());
        assertEquals("noor.haddad@gmail.example", GlobalsUtil.CURRENT_USER.getEmail());
        assertEquals("Haddad", GlobalsUtil.CURRENT_USER.getLastName());
    }

    @Test
    public void forgottenPasswordIsResetByEmail() {
        Activity login = login();
        ((TextView) login.findViewById(R.id.email)).setText("tomas@example.com");
        // The email typed on the login screen is passed on, so the reset screen arrives with it
        // filled in.
        login.findViewById(R.id.forgot_password).performClick();
        Activity reset = AppDriver.next(login);
        assertTrue(reset instanceof ResetPasswordActivity);
        assertEquals("tomas@example.com", ((TextView) reset.findViewById(R.id.resetPasswordEmail)).getText().toString());

        reset.findViewById(R.id.resetButton).performClick();
        // The reset request runs in the background. The success dialog appears only once it
        // returns, and the server then holds exactly one password-reset record.
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && reset.getString(R.string.RESET_PASSWORD_SUCCESS).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(1, AppDriver.server().records("password-reset").size());
        // Confirming the dialog closes the reset screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(reset::isFinishing);
    }

    /** The sign-in screen, reached from the home screen's avatar and the sign-up-or-log-in screen. */
    private static Activity login() {
        // next returns the activity that each tap started, and each screen's type is checked on
        // the way.
        Activity home = AppDriver.home();
        home.findViewById(R.id.avatar).performClick();
        Activity fork = AppDriver.next(home);
        assertTrue(fork instanceof SignUpForkActivity);
        fork.findViewById(R.id.log_in).performClick();
        Activity login = AppDriver.next(fork);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Fills both fields and taps sign in; the answer comes back in the background, so callers wait
     * for it.
     */
    private static void enter(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }
}
