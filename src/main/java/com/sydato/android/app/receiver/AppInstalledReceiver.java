/*
 * Handles the install referrer broadcast sent to this app's package. The referrer extra is
 * URL-decoded twice, split into a parameter map, and its utm_term is parsed as JSON. A ga_term
 * value in that JSON replaces utm_term, and the map is joined back into a query string that
 * overwrites the referrer extra. A "redeem" entry, split on dashes, goes to
 * RedeemGuideIntentService. The helpers must run in this order because getTermMap and
 * getCorrectTackingUrl both change the shared parameter map the final string is built from.
 */
package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sydato.android.app.service.RedeemGuideIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Intent received from app install
 * We enable this receiver so we can listen for events
 * from playstore (such as redeem code or app launch)
 */
public class AppInstalledReceiver extends BroadcastReceiver {
    private static final String REFERRER_URL_EXTRA = "referrer";
    private static final String REFERRER_TERM_KEY = "utm_term";
    private static final String REDEEM_CODES_SEPARATOR = "-";
    private static final String GA_TERM_JSON_TAG = "ga_term";
    public static final String REFERALL_STRING_EXTRA = "referralCodeExtra";

    public static final String LOG_TAG = "GAV3";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentReferrerString = intent.getStringExtra(REFERRER_URL_EXTRA);

        String referralTrackingUrl = decodeEncodedUrl(intentReferrerString);

        ComponentName calledComponent = intent.getComponent();
        // An intent with no explicit component yields null here, which fails the package
        // comparison below, so nothing is rewritten or redeemed.
        String calledPackageName = calledComponent != null ? calledComponent.getPackageName() : null;

        // if the called package is from my app, perform the re-direct
        // and check for redeem codes
        if (context.getPackageName() != null && context.getPackageName().equals(calledPackageName) && !TextUtils.isEmpty(referralTrackingUrl)) {

            // converting url query string into a map
            Map<String, String> referralCodesMap = buildReferralTagMap(referralTrackingUrl);

            // getting GA term as json map
            String gaTermIntentExtra = referralCodesMap.get(REFERRER_TERM_KEY);
            Log.i(LOG_TAG, REFERRER_TERM_KEY + ": " + gaTermIntentExtra);
            // Must run before getCorrectTackingUrl: on malformed JSON it may rewrite utm_term in
            // referralCodesMap, and that rewritten value is what gets joined.
            Map<String, String> gaTerMap = getTermMap(gaTermIntentExtra, referralCodesMap);

            //building correct string containing original tracking uri
            String correctIntentExtra = getCorrectTackingUrl(referralCodesMap, gaTerMap);
            Log.i(LOG_TAG, "correctIntentExtra: " + correctIntentExtra);

            //re-directing Url to ensure we receive a correct GA hit
            intent.putExtra(REFERRER_URL_EXTRA, correctIntentExtra);

            if (gaTerMap != null) {
                // Gson fills the map with untyped values despite the declared String type, so the
                // value is read as Object and kept only when it is a String; a number or nested
                // object is ignored.
                Object redeemValue = ((Map<?, ?>) gaTerMap).get("redeem");
                String redeemCodes = redeemValue instanceof String ? (String) redeemValue : null;
                if (!TextUtils.isEmpty(redeemCodes)) {
                    // Example: "ABC-DEF" gives ["ABC", "DEF"], and the service downloads each code
                    // separately.
                    String[] redeemCodesArray = redeemCodes.split(REDEEM_CODES_SEPARATOR);
                    redeemGuide(context, redeemCodesArray);
                }
            }
        }
    }

    private String decodeEncodedUrl(String encodedUrl) {
        String result = null;
        //decoding the url twice
        if (!TextUtils.isEmpty(encodedUrl)) {
            try {
                // Two passes turn "%253D" into "%3D" and then "="; a malformed escape throws
                // IllegalArgumentException, which is logged and leaves the result null, so
                // onReceive does nothing.
                result = URLDecoder.decode(URLDecoder.decode(encodedUrl, "UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.i(LOG_TAG, "unable to decode URL: " + encodedUrl);
            } catch (IllegalArgumentException e) {
                Log.i(LOG_TAG, "unable to decode URL: " + encodedUrl);
            }
        }

        return result;
    }

    private Map<String, String> buildReferralTagMap(String referralTrackingUrl) {
        String[] referrerQueryParams = referralTrackingUrl.split("&");
        HashMap<String, String> referrerPairs = new HashMap<String, String>();

        for (String s : referrerQueryParams) {
            // A value that itself contains "=" splits into more than two pieces and also ends the
            // scan; e.g. "a=1&b&c=3" yields only {a=1}.
            String[] param = s.split("=");

            //stop at the first param that is not a key=value pair
            if (param.length != 2) {
                break;
            }

            referrerPairs.put(param[0], param[1]);
        }

        return referrerPairs;
    }

    private Map<String, String> getTermMap(String gaTerm, Map<String, String> referralCodesMap) {
        Map<String, String> jsonMap = null;
        try {
            jsonMap = new Gson().fromJson(gaTerm, Map.class);
        } catch (JsonSyntaxException e) {
            Crashlytics.log("JsonSyntaxException: " + e.getMessage() + " on string: " + gaTerm);

            // resolving edge case where the param is a String prefixed with ga_term:
            String[] mapString = gaTerm.split(GA_TERM_JSON_TAG + ":");
            if (mapString != null && mapString.length > 1 && !TextUtils.isEmpty(mapString[1])) {
                // stripping all char that is non standard
                Pattern pattern = Pattern.compile("(^[\\W_]*)|([\\W_]*$)");
                Matcher matcher = pattern.matcher(mapString[1]);

                // Always true, since the first alternative matches the empty string at the start,
                // so utm_term is always replaced once this branch is reached.
                if (matcher.find()) {
                    referralCodesMap.put(REFERRER_TERM_KEY, matcher.replaceAll(""));
                }
            }
        }
        // Stays null on the fallback path, so onReceive neither substitutes a ga_term nor looks
        // for redeem codes.
        return jsonMap;
    }

    private String getCorrectTackingUrl(Map<String, String> referralCodesMap, Map<String, String> gaTerMap) {
        //replacing the term with the ga_term value of the json map, if present
        Object gaTerm = gaTerMap != null ? ((Map<?, ?>) gaTerMap).get(GA_TERM_JSON_TAG) : null;
        if (gaTerm instanceof String) {
            referralCodesMap.put(REFERRER_TERM_KEY, (String) gaTerm);
        }

        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so parameters may come out reordered; {utm_source=x,
        // utm_term=y} becomes "utm_source=x&utm_term=y" or the reverse.
        for (Map.Entry<String, String> entry : referralCodesMap.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing "&"; an empty map yields "".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    private void redeemGuide(Context context, String[] redeemCodesArray) {
        context.startService(new Intent(context, RedeemGuideIntentService.class).putExtra(REFERALL_STRING_EXTRA, redeemCodesArray));

    }
}
