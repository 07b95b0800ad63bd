package com.sydato.android.app.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.GuidebookOptionsActivity;
import com.sydato.android.rest.RestClient;
import com.sydato.android.util.LocaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theHomeScreensMenuSetsTheLanguage() {
        Activity home = home();
        choose(home, home.getString(R.string.SETTINGS));
        Activity options = AppDriver.next(home);
        assertTrue(options instanceof GuidebookOptionsActivity);
        tapRow(AppDriver.findText(options, "Korean"));
        assertEquals("ko", Locale.getDefault().getLanguage());
        assertTrue(LocaleUtil.isKoreanOrJapanese(options));
        assertEquals("Korean", options.getSharedPreferences("locale", 0).getString("locale", null));
    }

    @Test
    public void theDebugSettingsChangeTheApiHost() {
        String otherName = AppDriver.server().url().replace("127.0.0.1", "localhost");
        Activity home = home();
        choose(home, home.getString(R.string.debug_settings));
        Activity settings = AppDriver.next(home);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(AppDriver.findText(settings, AppDriver.server().url()) != null);

        tapRow(AppDriver.findText(settings, Settings.API_HOST));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(otherName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(otherName, Settings.getAPIHost(settings));
        assertEquals(otherName + "/", RestClient.BASE_URL_DEFAULT);
        assertEquals(AppDriver.server().url(), Settings.getStaticHost(settings));
    }

    /** The home screen of a first start, once it has started the onboarding (left unopened). */
    private static Activity home() {
        Activity home = AppDriver.start();
        AppDriver.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** Opens the home screen's overflow menu and taps the item with this title. */
    private static void choose(Activity home, String title) {
        home.findViewById(R.id.overflowMenu).performClick();
        AppDriver.settle();
        View popup = null;
        for (View root : rootViews()) {
            if (AppDriver.findText(root, title) != null) {
                popup = root;
            }
        }
        tapRow(AppDriver.findText(popup, title));
        AppDriver.settle();
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of a list that holds this view. */
    private static void tapRow(View view) {
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }
}
