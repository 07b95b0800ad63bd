/*
 * A Robolectric test of the admin support screen for guide 101, reached through the admin menu. It
 * checks the guide id shown. It then taps mail, phone and web, and inspects the intent each tap
 * starts. A phone dial is offered only once the package manager reports telephony.
 */
package com.sydato.android.admin.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SupportViewTest {

    @Test
    public void anAdminReachesSupportByMailPhoneAndWeb() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        AppDriver.tap(guide.findViewById(R.id.menuItems), string(R.string.ADMIN_TOOLS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.tap(guide.findViewById(R.id.content), string(R.string.GUIDEBOOK_SUPPORT));
        Activity support = AppDriver.next(guide);
        // The same guide id line is later expected as the mail body.
        assertEquals("Guide ID: 101", ((TextView) support.findViewById(R.id.guideIdText)).getText().toString());
        assertFalse(((TextView) support.findViewById(R.id.lastPublishedTimeText)).getText().toString().isEmpty());

        support.findViewById(R.id.email).performClick();
        AppDriver.settle();
        // The next started activity wraps the send intent in EXTRA_INTENT, so the mail intent is
        // read from that extra.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Guide ID: 101", mail.getStringExtra(Intent.EXTRA_TEXT));

        // On a phone, support can be called.
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        support.findViewById(R.id.phone).performClick();
        AppDriver.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the support number from resources as a tel: URI.
        assertEquals("tel:" + string(R.string.SUPPORT_PHONE_NUMBER), call.getDataString());

        support.findViewById(R.id.web).performClick();
        AppDriver.settle();
        Intent web = shadowOf(support).getNextStartedActivity();
        // The web option opens the app's own WebViewActivity with the support address in its url
        // extra, not an external browser.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(string(R.string.SUPPORT_URL), web.getStringExtra("url"));
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }
}
