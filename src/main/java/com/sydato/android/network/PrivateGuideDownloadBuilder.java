/*
 * Redeems a private guide by code and turns the server reply into GuideInfo. The request sends the
 * code, the app's package name and its category id. The reply is first tried as JSON, where an
 * "error" key raises InvalidRedeemCodeException; a non-JSON reply is then read as XML twice. A
 * pull parser extracts the Venue, and the SAX Parser collects the guide fields. The presence and
 * app-version checks then run before getInfo builds the result.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.sydato.android.R;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrivateGuideDownloadBuilder extends GuideDownloadBuilder {

    private final String redeemCode;
    private final Context context;

    public PrivateGuideDownloadBuilder(String redeemCode, Context context) {
        super(context);
        this.redeemCode = redeemCode;
        this.context = context;
    }

    @Override
    protected GuideSaver.GuideInfo parseGuideInfo(String response) {
        // Must run before the XML parse, since an error reply is JSON and would otherwise fail as
        // bad XML.
        assertValidRedeemCode(response);
        final Parser parser = parseResponse(response);
        // Missing identifier, id or name each raise BuildDownloadError, checked in that order.
        assertHasInfo(parser);
        assertValidAppVersion(parser);
        return parser.getInfo();
    }

    @Override
    protected String getApiPath() {
        return "/redeem/";
    }

    @Override
    protected Map<String, String> makeParameters() {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("code", redeemCode);
        parameters.put("package_name", context.getPackageName());
        // The category id comes from an app integer resource, sent as its decimal string.
        parameters.put("category_id", String.valueOf(context.getResources().getInteger(R.integer.category_id)));
        return parameters;
    }

    private Parser parseResponse(String response) {
        try {
            final Venue venue = parseVenue(response);
            final Parser parser = new Parser(context, venue);
            // The SAX pass runs over the same string after the venue pass. A SAXException is
            // logged and rethrown as BuildDownloadError.
            Xml.parse(response, parser);
            return parser;
        } catch (SAXException e) {
            Log.i(this.getClass().getCanonicalName(), response);
            e.printStackTrace();
            throw new BuildDownloadError("Bad server response: " + e.getMessage());
        }
    }

    private Venue parseVenue(String response) {
        Venue venue = null;
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(response));
            // A parse failure is only printed, so the venue stays null and the GuideInfo is built
            // without one.
            venue = Venue.parseVenue(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return venue;
    }


    private void assertHasInfo(Parser parser) {
        if (!parser.hasProductIdentifier()) {
            throw new BuildDownloadError("Bad server response: No product identifier found");
        }

        if (!parser.hasGuideId()) {
            throw new BuildDownloadError("Bad server response: No guide id found");
        }

        if (!parser.hasName()) {
            throw new BuildDownloadError("Bad server response: No name found");
        }
    }

    private void assertValidAppVersion(Parser parser) {
        if (parser.needsAppUpdate()) {
            // The message is the localized NEED_UPDATE string, so it can be shown to the user
            // directly.
            throw new BuildDownloadError(context.getString(R.string.NEED_UPDATE));
        }

    }

    private void assertValidRedeemCode(String response) {
        try {
            final JSONObject json = new JSONObject(response);
            if (json.has("error")) {
                // The server's error text becomes the exception message; optString gives an empty
                // message if the value is absent.
                throw new InvalidRedeemCodeException(json.optString("error"));
            }
        } catch (JSONException e) {
            // a non-JSON response is not an error
        }
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    /**
     * A SAX handler driven by element flags. startElement marks which element is open, characters
     * stores its text into the matching field, and endElement clears the flags. Only one flag
     * branch in characters acts per text event.
     */
    private static class Parser extends DefaultHandler {

        /**
         * The -1 defaults mean "not seen". needsAppUpdate treats any value of 0 or below as no
         * requirement.
         */
        private int minAppVersion = -1;
        private int guideId = -1;
        private long ownerId = -1;
        private int guideVersion;
        private String name;
        private String productIdentifier;
        private Date startDate;
        private Date endDate;
        private String icon;

        private boolean isProductIdentifier = false;
        private boolean isPreview = false;
        private boolean isName = false;
        private boolean isMinAppVersion = false;
        private boolean isGuideVersion = false;
        private boolean isStartDate = false;
        private boolean isEndDate = false;
        private boolean isIcon = false;
        private boolean isOwnerId = false;

        /**
         * Accumulates the name text, because SAX may deliver one text node in several characters()
         * calls.
         */
        StringBuilder guideNameChars = new StringBuilder();

        private final Context context;
        private final Venue venue;

        private Parser(Context context, Venue venue) {
            super();
            this.context = context;
            this.venue = venue;
        }

        public GuideSaver.GuideInfo getInfo() {
            return new GuideSaver.GuideInfo.Builder(productIdentifier, guideId, name, isPreview)
                    .dates(startDate, endDate)
                    .venue(venue)
                    .icon(icon)
                    .ownerId(ownerId)
                    .build();
        }

        public boolean hasProductIdentifier() {
            return productIdentifier != null;
        }

        public boolean hasGuideId() {
            // The guideId is set only from a storeItem "id" attribute, so -1 means no storeItem
            // element was seen.
            return guideId >= 0;
        }

        public boolean hasName() {
            return name != null;
        }

        public boolean needsAppUpdate() {
            // For example, minAppVersion 12 with gb_version 10 returns true, and minAppVersion -1
            // always returns false.
            return minAppVersion > 0 && context.getResources().getInteger(R.integer.gb_version) < minAppVersion;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            isProductIdentifier = localName.equals("productIdentifier");
            // The name element is matched on qName when present; the other elements are matched on
            // localName only.
            final String tag = qName == null ? localName : qName;
            isName = tag.equals("name");
            if (isName && guideNameChars.length() == 0) {
                guideNameChars.setLength(0);
            }
            isMinAppVersion = localName.equals("minAppVersion-android");
            isGuideVersion = localName.equals("guideVersion");
            isStartDate = localName.equals("startDate");
            isEndDate = localName.equals("endDate");
            isIcon = localName.equals("icon");
            if (localName.equals("storeItem")) {
                // A storeItem without an "id" attribute or with a non-numeric one throws here and
                // aborts the parse.
                guideId = Integer.parseInt(attributes.getValue("id"));
            }
            isOwnerId = localName.equals("ownerId");
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (isProductIdentifier) {
                productIdentifier = new String(ch, start, length);
                productIdentifier = productIdentifier.trim();
                // A product identifier ending in "preview" marks the guide as a preview in the
                // built GuideInfo.
                isPreview = productIdentifier.endsWith("preview");
            } else if (!hasName() && isName) {
                guideNameChars.append(ch, start, length);
            } else if (isMinAppVersion) {
                // Numeric fields are parsed from a single chunk as given. Text with surrounding
                // whitespace throws NumberFormatException, except ownerId, which is trimmed.
                minAppVersion = Integer.parseInt(new String(ch, start, length));
            } else if (isStartDate) {
                startDate = DateUtil.iso8601WithT_ToDate(new String(ch, start, length));
            } else if (isEndDate) {
                endDate = DateUtil.iso8601WithT_ToDate(new String(ch, start, length));
            } else if (isIcon) {
                icon = new String(ch, start, length);
            } else if (isGuideVersion) {
                guideVersion = Integer.parseInt(new String(ch, start, length));
            } else if (isOwnerId) {
                ownerId = Long.parseLong(new String(ch, start, length).trim());
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            isProductIdentifier = false;
            if (isName) {
                // The accumulated characters become the name when the name element closes.
                name = guideNameChars.toString();
            }
            isName = false;
            isMinAppVersion = false;
            isGuideVersion = false;
            isStartDate = false;
            isEndDate = false;
            isIcon = false;
            isOwnerId = false;

            // Checked on every closing tag, so the version is recorded in the shared DownloadGuide
            // map once both the storeItem id and guideVersion are positive.
            if (guideId > 0 && guideVersion > 0) {
                DownloadGuide.guideVersionsHack.put(guideId, guideVersion);
            }
        }
    }

    public static class InvalidRedeemCodeException extends RuntimeException {
        public InvalidRedeemCodeException(String error) {
            super(error);
        }
    }
}
