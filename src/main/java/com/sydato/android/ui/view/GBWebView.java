/*
 * Web view that wraps the given HTML in a raw-resource template, replaces color placeholders with
 * the app's theme colors, and routes each clicked link itself. loadData builds the page in order:
 * an XML declaration, then the template, then the content. parseCss then fills in the colors, and
 * the page is loaded with a null base URL. GbWebViewClient returns true for every navigation, so
 * the view never follows a link in place; it sends links to the system, to UriLauncher, to an
 * outside viewer, or to a new WebActivity.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GBWebView extends WebView {

    public static int RSSINFO = 0;
    public static int EVENTDETAIL = 1;

    public Context context;

    private class GbWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to other screens of the app are handled by handleInternal
            if (!handleCustomUrl(url) && !handleInternal(url)) {
                String scheme;
                try {
                    scheme = url.substring(0, url.indexOf(':'));
                } catch (Exception e) {
                    Log.w("Guidebook", "Bad URL found in web view " + e);
                    return true;
                }

                // Plain http, https and file links end up here, because handleInternal returns
                // false for them; unless they carry +ext or +new they open in WebActivity with a
                // navigation bar and zoom.
                if (!handleExtScheme(scheme, url) && !handleNewScheme(scheme, url)) {
                    Intent intent = new Intent(view.getContext(), WebActivity.class);
                    intent.putExtra("navigationBar", "true");
                    intent.putExtra("dataSource", url);
                    intent.putExtra("allowZoom", "true");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's Context
                    // is not an Activity.
                    getContext().startActivity(intent);
                }
            }

            // Returning true tells WebView that the app has handled the URL.
            return true;
        }

        private boolean handleInternal(String url) {
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            // Web and file schemes return false so that the later steps handle them, and any other
            // scheme goes to UriLauncher, whose result decides whether handling goes on.
            if (scheme.equals("http") ||
                    scheme.equals("https") ||
                    scheme.equals("http+ext") ||
                    scheme.equals("http+new") ||
                    scheme.equals("file")) {
                // do nothing
            } else {
                return UriLauncher.launch(url, getContext());
            }

            return false;
        }

        private boolean handleCustomUrl(String url) {
            boolean wasHandled = false;

            // These schemes go to whichever system app handles ACTION_VIEW for that URI.
            if (url.startsWith("tel:") ||
                    url.startsWith("mailto:") ||
                    url.startsWith("geo:")) {
                // Intercept custom url schemes, hand them off to the system
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                wasHandled = true;
            }

            return wasHandled;
        }

        private boolean handleExtScheme(String scheme, String url) {
            boolean wasHandled = false;

            // Links with a "+ext" scheme, such as:
            // http+ext://www.host.example/
            // are opened outside the app instead of within it
            Integer ind = scheme.indexOf("+ext");
            if (ind > 0) {
                String urlStart = url.substring(0, ind);
                String urlEnd = url.substring(ind + 4);
                url = urlStart + urlEnd;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                wasHandled = true;
            }

            return wasHandled;
        }

        private boolean handleNewScheme(String scheme, String url) {
            boolean wasHandled = false;

            /*
             * Adds support for http+new:// This opens a new web view for a link like:
             * http+new://www.host.example/somelink.html
             */
            int ind = scheme.indexOf("+new");
            if (ind > 0) {
                String urlStart = url.substring(0, ind);
                String urlEnd = url.substring(ind + 4);
                url = urlStart + urlEnd;

                Intent intentNews = new Intent(getContext(), WebActivity.class);
                intentNews.putExtra("navigationBar", "true");
                intentNews.putExtra("dataSource", url);
                intentNews.putExtra("allowZoom", "true");
                intentNews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intentNews);
                wasHandled = true;
            }

            return wasHandled;
        }

    }

    public GBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new GbWebViewClient());
    }

    public GBWebView(Context context) {
        super(context);
        setWebViewClient(new GbWebViewClient());
    }

    public void loadData(String data, String mimeType,
                         String encoding, int unused) {
        // The int argument is ignored.
        loadData(data, mimeType, encoding);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Null data loads nothing and leaves the current page unchanged.
        if (null != data) {
            String xmlDeclaration = "<?xml version=\"1.0\" encoding=\""
                    + encoding + "\"?>\n";

            // MAX_SIZE only sets the buffer's starting capacity, and a longer template just grows
            // it.
            final int MAX_SIZE = 6144;
            StringBuffer html = new StringBuffer(data.length() + MAX_SIZE);
            // Data that lacks a full declaration, meaning it does not start with "<?xml" or has no
            // "?>", gets a new declaration built from the given encoding. Otherwise "<?xml
            // version=\"1.0\"?><p>x</p>" is split into the declaration and "<p>x</p>".
            if (!data.startsWith("<?xml") || data.indexOf("?>") < 0) {
                html.append(xmlDeclaration);
            } else {
                // An existing declaration is split off before the template is added, so the
                // declaration stays first.
                int declarationEnd = data.indexOf("?>") + 2;
                html.append(data.substring(0, declarationEnd));
                data = data.substring(declarationEnd);
            }

            try {
                Resources res = getResources();
                InputStream is = res.openRawResource(R.raw.webview);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        is));
                String line;
                // readLine strips line breaks, so the template lines are joined with no newlines
                // between them.
                while (null != (line = in.readLine())) {
                    html.append(line);
                }

            } catch (IOException e) {
                // If reading fails, whatever part of the template was read stays in place and the
                // content is still loaded.
                Log.d("Guidebook", "Error reading the resource " + e);
            }
            html.append(data);
            String parsedData = parseCss(html.toString());

            // The background is made transparent so the surrounding layout shows through the page.
            setBackgroundColor(getResources().getColor(R.color.transparent));
            // With a null base URL the page is loaded as about:blank.
            super.loadDataWithBaseURL(null, parsedData, mimeType, encoding, null);
        }
    }


    private String parseCss(String html) {
        // Each key is the literal placeholder text, braces and spaces included, exactly as it must
        // appear in the template.
        HashMap<String, Integer> colorMap = new HashMap<String, Integer>() {{
            put("{{ app_bgd_text_main }}", R.color.app_bgd_text_main);
            put("{{ app_bgd_text_sub }}", R.color.app_bgd_text_sub);
            put("{{ app_bgd_link }}", R.color.app_bgd_link);
            put("{{ app_bgd_keyline }}", R.color.app_bgd_keyline);
            put("{{ card_text_main }}", R.color.card_text_main);
            put("{{ card_text_sub }}", R.color.card_text_sub);
            put("{{ card_icon_primary }}", R.color.card_icon_primary);
        }};

        html = interpolateColors(html, colorMap);

        Log.v("parsed html:", html);
        return html;
    }

    private String interpolateColors(String htmlString, HashMap<String, Integer> colorMap) {
        Iterator iterator = colorMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry colorDefinition = (Map.Entry) iterator.next();

            // The mask drops the alpha byte and the color is written as six hex digits, so
            // 0xFF336699 becomes "#336699". Every occurrence of the placeholder is replaced.
            htmlString = htmlString.replace((String) colorDefinition.getKey(), String.format("#%06X", (0xFFFFFF & getResources().getColor((Integer) colorDefinition.getValue()))));
        }

        return htmlString;
    }
}
