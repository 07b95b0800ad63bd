/*
 * Sends the store's install referrer broadcast to AppInstalledReceiver and checks what it starts.
 * A referrer whose utm_term JSON holds redeem codes must start RedeemGuideIntentService with the
 * codes split out. Running that service must then download the redeemed guide, 103. A term whose
 * values are numbers must be taken without a crash and start no service. The After method ends
 * background work left by the guide screens.
 */
package com.sydato.android.app.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sydato.android.AppDriver;
import com.sydato.android.app.service.RedeemGuideIntentService;
import com.sydato.android.util.GuideSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppInstalledReceiverTest {

    /** The guide's screens leave work running; it ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void theStoresReferrerRedeemsItsCodesInTheBackground() {
        // The redeem value holds two codes joined by "-"; the assertion below expects them split
        // into "maple leaves" and "NO SUCH CODE".
        String referrer = "utm_source=store&utm_term={\"redeem\":\"maple leaves-NO SUCH CODE\",\"ga_term\":\"orientation\"}";
        Intent installed = new Intent("com.android.vending.INSTALL_REFERRER")
                .setComponent(new ComponentName(AppDriver.app(), AppInstalledReceiver.class))
                .putExtra("referrer", encode(encode(referrer)));
        AppDriver.app().sendBroadcast(installed);
        AppDriver.settle();

        // The receiver hands the codes to RedeemGuideIntentService as a started service, read back
        // from the application's shadow.
        Intent redeem = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(RedeemGuideIntentService.class.getName(), redeem.getComponent().getClassName());
        assertArrayEquals(new String[] {"maple leaves", "NO SUCH CODE"}, redeem.getStringArrayExtra(AppInstalledReceiver.REFERALL_STRING_EXTRA));

        // Robolectric records started services without running them, so the service is built and
        // run here from the recorded intent; flags 0, start id 1.
        Robolectric.buildService(RedeemGuideIntentService.class, redeem).create().startCommand(0, 1);
        // Guide 103 showing up as downloaded means a code was redeemed and its guide fetched.
        AppDriver.idleUntil(() -> GuideSet.get().getDownloadedWithId(103) != null);
    }

    @Test
    public void aReferrerWithNumbersInItsTermIsTakenWithoutCrashing() {
        // The store passes a term whose values are numbers.
        String referrer = "utm_source=store&utm_term={\"ga_term\":5,\"redeem\":7}";
        Intent installed = new Intent("com.android.vending.INSTALL_REFERRER")
                .setComponent(new ComponentName(AppDriver.app(), AppInstalledReceiver.class))
                .putExtra("referrer", encode(encode(referrer)));
        AppDriver.app().sendBroadcast(installed);
        AppDriver.settle();

        // With numbers for ga_term and redeem, the receiver starts no service and does not throw.
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());
    }

    private static String encode(String text) {
        // The Charset overload throws no checked exception, unlike the one in the schedule test.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
