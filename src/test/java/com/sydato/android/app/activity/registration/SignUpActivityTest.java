/*
 * Follows a first start through onboarding to sign-up. An email and password lead to a name form.
 * The form refuses submission without a first name and otherwise creates and signs in the account.
 * The sign-up screen returns RESULT_OK, and handing that result back to onboarding finishes it.
 */
package com.sydato.android.app.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /** Work the screens leave running ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void onboardingSignsUpANewAccountOnceItsNameIsGiven() {
        // On a first start, home opens onboarding straight away, and next hands back that screen.
        Activity home = AppDriver.start();
        Activity onboarding = AppDriver.next(home);
        assertTrue(onboarding instanceof OnboardingActivity);
        onboarding.findViewById(R.id.intro_sign_up).performClick();
        Activity signUp = AppDriver.next(onboarding);
        assertTrue(signUp instanceof SignUpActivity);

        ((TextView) signUp.findViewById(R.id.email)).setText("ana@example.com");
        ((TextView) signUp.findViewById(R.id.password)).setText("sydato-pass9");
        signUp.findViewById(R.id.sign_in).performClick();
        // After the email and password, the screen adds name fields, which the test waits for
        // before typing.
        AppDriver.idleUntil(() -> signUp.findViewById(R.id.first_name_full) != null);

        ((TextView) signUp.findViewById(R.id.last_name_full)).setText("Lind");
        // Only the last name is given, so submission is refused with the full-name message and no
        // account is signed in.
        signUp.findViewById(R.id.submit).performClick();
        AppDriver.idleUntil(() -> AppDriver.findText(signUp, signUp.getString(R.string.FULL_NAME_REQUIRED)) != null);
        assertFalse(AppDriver.signedIn());

        ((TextView) signUp.findViewById(R.id.first_name_full)).setText("Ana");
        signUp.findViewById(R.id.submit).performClick();
        AppDriver.idleUntil(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(AppDriver.signedIn());
        assertEquals("ana@example.com", GlobalsUtil.CURRENT_USER.getEmail());

        // Onboarding started sign-up for a result, and giving it RESULT_OK must finish onboarding.
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(onboarding.isFinishing());
    }
}
