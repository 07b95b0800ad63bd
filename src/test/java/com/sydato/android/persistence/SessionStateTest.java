/*
 * Registers an observer on the SessionState singleton, signs in, and checks where the token is
 * kept. It then signs out and polls the server until a call with the old token is refused.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sydato.android.AppDriver;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.util.AppStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import support_retrofit.RetrofitError;

/**
 * The signed-in user's token: kept by sign-in, carried on later calls, cleared by sign-out, which
 * also ends it on the server; observers hear each change.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

    @Test
    public void signInKeepsTheTokenAndSignOutClearsIt() {
        List<String> heard = new ArrayList<>();
        // The observer is added before sign-in, so the first value it hears is the new token.
        SessionState.getInstance(AppDriver.app()).addObserver(new SmartObserver<String>() {
            @Override
            public void update(String data) {
                heard.add(data);
            }
        });

        AppDriver.signIn("mira@example.com", "harbor-pass1");
        String token = SessionState.getInstance(AppDriver.app()).getData();
        assertNotNull(token);
        // The token is kept in the session_state shared preferences under the key data, so it
        // persists across restarts.
        assertEquals(token, AppDriver.app().getSharedPreferences("session_state", 0).getString("data", null));
        // This call with the token does not throw, which shows the server accepts the token before
        // sign-out.
        ApiUtil.newApi(AppDriver.app()).getAttendance("101", token);

        AppStateUtil.onUserSignedOut(AppDriver.app());
        assertFalse(SessionState.getInstance(AppDriver.app()).isUserLoggedIn());
        assertNull(SessionState.getInstance(AppDriver.app()).getData());
        assertEquals(token, heard.get(0));
        // Sign-out ends with a null update; only the first and last values are checked, so any
        // updates in between still pass.
        assertNull(heard.get(heard.size() - 1));

        // The loop keeps idling and retrying until a call with the old token throws RetrofitError;
        // while the call still succeeds it returns false.
        AppDriver.idleUntil(() -> {
            try {
                ApiUtil.newApi(AppDriver.app()).getAttendance("101", token);
                return false;
            } catch (RetrofitError ended) {
                return true;
            }
        });
    }
}
