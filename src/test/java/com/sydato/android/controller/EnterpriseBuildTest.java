/*
 * Checks the enterprise flavour's first two starts. The first start shows AgreementSplashActivity
 * with its agreement page loaded from the test server; agreeing finishes it and starts
 * DiscoveryActivity. The second start goes straight to DiscoveryActivity. Each home screen is
 * awaited until its "Public Guides" text appears.
 */
package com.sydato.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.AgreementSplashActivity;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enterprise flavour (pom.xml, execution enterprise: its resources). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseBuildTest {

    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void agreementOnFirstStartThenEnterpriseHome() {
        Activity splash = AppDriver.start();
        assertTrue(splash instanceof AgreementSplashActivity);
        WebView page = splash.findViewById(R.id.agreementWebView);
        // The agreement URL is built from the test server's base URL, so the page must be fetched
        // from that server and not from a fixed host.
        assertEquals(AppDriver.server().url() + "/pages/agreement/", shadowOf(page).getLastLoadedUrl());
        AppDriver.tap(splash.findViewById(R.id.agree));
        assertTrue(splash.isFinishing());
        Activity home = AppDriver.next(splash);
        assertTrue(home instanceof DiscoveryActivity);
        // the enterprise home's first row: the public guides
        AppDriver.idleUntil(() -> AppDriver.findText(home, "Public Guides") != null);

        // The agreement accepted above is remembered, so this start skips the splash.
        Activity again = AppDriver.start();
        assertTrue(again instanceof DiscoveryActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(again, "Public Guides") != null);
    }
}
