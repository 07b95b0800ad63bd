/*
 * Runs GetSession with e-mail credentials against the local server and reduces its three listener
 * callbacks to one returned value. The checks cover the refused cases, the new-account case and a
 * good sign-in, and require the saved session and the global current user to change only on
 * success.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydato.android.AppDriver;
import com.sydato.android.controller.GuidebookProvider;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in with e-mail and password through GetSession and its LoginRequest, as the sign-in screen
 * runs it, against the stand-in server's users.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSessionTest {

    @Test
    public void goodCredentialsSignInAndBadOnesAreRefused() {
        // A wrong password is NOT_AUTHORIZED. An unknown e-mail is not an error; it yields
        // CreateUserData carrying that e-mail. An empty password is INVALID_INPUT.
        Object wrongPassword = signIn("mira@example.com", "wrong");
        assertEquals(ErrorResponse.TYPE.NOT_AUTHORIZED, ((ErrorResponse) wrongPassword).getType());
        Object unknown = signIn("nobody@example.com", "secret");
        assertEquals("nobody@example.com", ((GuidebookCredentials) ((CreateUserData) unknown).getCredentials()).getEmail());
        Object empty = signIn("mira@example.com", "");
        assertEquals(ErrorResponse.TYPE.INVALID_INPUT, ((ErrorResponse) empty).getType());
        // None of the three attempts above may leave a session or a current user behind.
        assertFalse(SessionState.getInstance(AppDriver.app()).isUserLoggedIn());
        assertNull(GlobalsUtil.CURRENT_USER);

        assertEquals("finished", signIn("mira@example.com", "harbor-pass1"));
        assertTrue(SessionState.getInstance(AppDriver.app()).isUserLoggedIn());
        assertEquals("mira@example.com", GlobalsUtil.CURRENT_USER.getEmail());
    }

    /** The outcome: "finished", the ErrorResponse, or the CreateUserData for a new account. */
    private static Object signIn(String email, String password) {
        // A one-element array, so the anonymous listener can write the outcome that idleUntil
        // polls for.
        Object[] outcome = {null};
        new GetSession(new GuidebookCredentials(email, password), new GuidebookProvider(), new GetSession.Listener() {
            @Override public void onFinished() { outcome[0] = "finished"; }
            @Override public void onError(ErrorResponse error) { outcome[0] = error; }
            @Override public void onNeedCreateUser(CreateUserData createUserData) { outcome[0] = createUserData; }
        }, AppDriver.app()).execute(ApiUtil.newApi(AppDriver.app()));
        AppDriver.idleUntil(() -> outcome[0] != null);
        return outcome[0];
    }
}
