/*
 * Checks two things in GBWebView: how its client sends links to different places by their scheme,
 * and that a page keeping its own XML declaration keeps it first. The first test opens a place of
 * guide 101 through AppDriver and takes the WebViewClient that Robolectric's shadow saw set on the
 * view. It then hands that client one URL at a time. AppDriver.started() gives the Intent each
 * call led to, and its action, data, component or extras show where the link went.
 */
package com.sydato.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.sydato.android.AppDriver;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GBWebViewTest {

    @Test
    public void linksOfAPlacesPageOpenWhereTheirSchemeSays() {
        AppDriver.start();
        AppDriver.download(101);
        Activity place = AppDriver.open("gb://guide/101/poi/1201");
        GBWebView description = AppDriver.find(place.getWindow().getDecorView(), GBWebView.class);
        WebViewClient client = shadowOf(description).getWebViewClient();
        AppDriver.drain();

        // Only this return value is asserted. True means the view does not load the tel: link
        // itself but passes it on in an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(description, "tel:+4930555"));
        Intent call = AppDriver.started();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+4930555", call.getDataString());

        // The +ext part is dropped from the scheme, so the link leaves the app as a plain http URI
        // in the intent's data.
        client.shouldOverrideUrlLoading(description, "http+ext://example.com/outside");
        assertEquals("http://example.com/outside", AppDriver.started().getDataString());

        // A +new link stays in the app: WebActivity gets the plain http address in its dataSource
        // extra.
        client.shouldOverrideUrlLoading(description, "http+new://example.com/new");
        Intent inApp = AppDriver.started();
        assertEquals(WebActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://example.com/new", inApp.getStringExtra("dataSource"));

        client.shouldOverrideUrlLoading(description, "https://example.com/page");
        assertEquals("https://example.com/page", AppDriver.started().getStringExtra("dataSource"));

        client.shouldOverrideUrlLoading(description, "gb://guide/101/poi/1202");
        Intent other = AppDriver.started();
        assertEquals(PoiDetailsActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("1202", other.getStringExtra("id"));

        // The page's link list opens its links in the app's browser.
        View link = AppDriver.findText(place, "Lumen Labs");
        // The view that holds the text need not hold the click listener, so this climbs to the
        // nearest ancestor that has one.
        while (!link.hasOnClickListeners()) {
            link = (View) link.getParent();
        }
        link.performClick();
        assertEquals(AppDriver.server().url() + "/pages/sydato.harbortech/lumen/", AppDriver.started().getStringExtra("dataSource"));
    }

    @Test
    public void aPageWithItsOwnXmlDeclarationKeepsItFirst() {
        // A page that brings its own declaration, with no line break after it.
        Activity home = AppDriver.start();
        GBWebView view = new GBWebView(home);
        view.loadData("<?xml version=\"1.0\" encoding=\"utf-8\"?><p>Doors open at 9.</p>", "text/html", "utf-8");
        // The shadow recorded a loadDataWithBaseURL call, so loadData passes the page on through
        // that method.
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
        assertTrue(html, html.endsWith("<p>Doors open at 9.</p>"));
    }
}
