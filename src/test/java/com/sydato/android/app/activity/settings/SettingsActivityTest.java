/*
 * Checks two entries of the home screen's overflow menu. In settings, picking Korean changes the
 * default locale and is kept in the locale preferences. In the debug settings, editing the API
 * host changes both the stored host and the REST client's base URL, while the static host stays on
 * the test server.
 */
package com.sydato.android.app.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.GuidebookOptionsActivity;
import com.sydato.android.rest.RestClient;
import com.sydato.android.util.LocaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theHomeScreensMenuSetsTheLanguage() {
        Activity home = AppDriver.home();
        choose(home, home.getString(R.string.SETTINGS));
        Activity options = AppDriver.next(home);
        assertTrue(options instanceof GuidebookOptionsActivity);
        AppDriver.tapRow(AppDriver.findText(options, "Korean"));
        assertEquals("ko", Locale.getDefault().getLanguage());
        assertTrue(LocaleUtil.isKoreanOrJapanese(options));
        assertEquals("Korean", options.getSharedPreferences("locale", 0).getString("locale", null));
    }

    @Test
    public void theDebugSettingsChangeTheApiHost() {
        // This is the same test server under another host name, so requests still reach it after
        // the API host changes.
        String otherName = AppDriver.server().url().replace("127.0.0.1", "localhost");
        Activity home = AppDriver.home();
        choose(home, home.getString(R.string.debug_settings));
        Activity settings = AppDriver.next(home);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(AppDriver.findText(settings, AppDriver.server().url()) != null);

        AppDriver.tapRow(AppDriver.findText(settings, Settings.API_HOST));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(otherName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(otherName, Settings.getAPIHost(settings));
        // The REST client's base URL becomes the new host plus a trailing slash.
        assertEquals(otherName + "/", RestClient.BASE_URL_DEFAULT);
        // Only the API host changes; the static host still names the server's own URL.
        assertEquals(AppDriver.server().url(), Settings.getStaticHost(settings));
    }

    /** Opens the home screen's overflow menu and taps the item with this title. */
    private static void choose(Activity home, String title) {
        home.findViewById(R.id.overflowMenu).performClick();
        AppDriver.settle();
        // The popup is its own window, so every root view is searched. If several roots hold the
        // title, the last one found is used.
        View popup = null;
        for (View root : AppDriver.rootViews()) {
            if (AppDriver.findText(root, title) != null) {
                popup = root;
            }
        }
        AppDriver.tapRow(AppDriver.findText(popup, title));
        AppDriver.settle();
    }
}
