/*
 * Checks the SSO sign-in flow when a guide link arrives while the user is signed out. The link is
 * resolved to its receiving activity and launched, and that activity starts SSOLoginActivity,
 * whose WebView loads the server's sign-in page. Robolectric runs no page scripts, so the test
 * logs in over HTTP itself and passes the page's redirect, carrying the token, to the
 * WebViewClient. It then hands the sign-in result back to the receiver by hand, and the receiver
 * opens the guide's download details.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sydato.android.AppDriver;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** The SSO client of the enterprise flavour (pom.xml, execution enterprise: its resources). */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginActivityTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so background work the app
     * left does not spill into the next test.
     */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void linkOpenedSignedOutOpensOnceSignedInOnTheSSOPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gb://guide/101"));
        // The component is taken from the package manager's match, so launch starts the app's link
        // receiver directly.
        link.setComponent(AppDriver.app().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Activity receiver = AppDriver.launch(link);
        Activity signIn = AppDriver.next(receiver);
        assertTrue(signIn instanceof SSOLoginActivity);
        WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The WebView is the first child of the activity's content view, and its last loaded URL
        // must be the server's sign-in page.
        assertEquals(AppDriver.server().url() + "/pages/sign-in/", url);

        // What the page's script does (Robolectric runs no pages): the server's sign-in, then the
        // page's own link with the token, which the web view's client sees start.
        Request login = new Request.Builder().url(AppDriver.server().url() + "/ua/v1/login/")
                .post(new FormEncodingBuilder().add("provider", "guidebook")
                        .add("credentials", "email=lena%40example.com&password=lena-pass3").build()).build();
        // The login response is JSON that carries the token at data.jwt.
        Response answer = new OkHttpClient().newCall(login).execute();
        String jwt = new JSONObject(answer.body().string()).getJSONObject("data").getString("jwt");
        // The token is URL-encoded into the query so its characters survive. Starting a page with
        // that URL is what signs the user in and finishes the sign-in screen.
        shadowOf(page).getWebViewClient().onPageStarted(page, url + "?jwt=" + URLEncoder.encode(jwt, "UTF-8"), null);
        assertTrue(AppDriver.signedIn());
        assertTrue(signIn.isFinishing());

        // The system hands the result to the screen that asked for it, if that still runs.
        assertFalse(receiver.isFinishing());
        // Robolectric does not deliver activity results here, so the sign-in screen's request
        // intent, result code and result intent are passed to the receiver, which then starts the
        // details screen.
        shadowOf(receiver).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Activity details = AppDriver.next(receiver);
        assertTrue(details instanceof DownloadDetailsActivity);
        // The guide's name appears only once its details have loaded, so the test idles until
        // then.
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Harbor Tech Summit") != null);
    }
}
