/*
 * Fetches a public guide's metadata by id from /guides/{id}/ with no extra parameters, and builds
 * GuideInfo from the JSON reply. The checks run in order: the JSON must parse, the guide must not
 * be marked private, the app version must be high enough, and the required keys must exist. Only
 * then does getInfo read the fields and record the guide version.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicGuideDownloadBuilder extends GuideDownloadBuilder {
    private final int guideId;
    private final Context context;

    public PublicGuideDownloadBuilder(int guideId, Context context) {
        super(context);
        this.guideId = guideId;
        this.context = context;
    }

    @Override
    protected GuideSaver.GuideInfo parseGuideInfo(String json) {
        JSONObject jsonObject = parseJson(json);
        // A reply with "private": true raises PrivateGuideException, so callers can switch to the
        // redeem-code flow. A missing key counts as public.
        assertPublic(jsonObject);
        assertValidAppVersion(jsonObject);
        assertHasInfo(jsonObject);
        return getInfo(jsonObject);
    }

    private GuideSaver.GuideInfo getInfo(JSONObject master) {
        String productIdentifier = master.optString("productIdentifier");
        // The id is taken from the reply, not from the requested guideId.
        int id = master.optInt("id");
        String name = master.optString("name");
        Date startDate = DateUtil.iso8601WithT_ToDate(master.optString("startDate"));
        Date endDate = DateUtil.iso8601WithT_ToDate(master.optString("endDate"));
        String icon = master.optString("icon");
        Venue venue = parseVenue(master);
        int guideVersion = master.optInt("guideVersion");
        // Records the version in the shared DownloadGuide map keyed by the returned id. A missing
        // guideVersion is stored as 0.
        DownloadGuide.guideVersionsHack.put(id, guideVersion);

        // Public guides are never built as previews, and no owner id is set.
        return new GuideSaver.GuideInfo.Builder(productIdentifier, id, name, false)
                .venue(venue)
                .dates(startDate, endDate)
                .icon(icon)
                .build();
    }

    @Override
    protected String getApiPath() {
        return "/guides/" + guideId + "/";
    }

    @Override
    protected Map<String, String> makeParameters() {
        return Collections.emptyMap();
    }

    private JSONObject parseJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.i(this.getClass().getCanonicalName(), json);
            e.printStackTrace();
            throw new BuildDownloadError("Bad server response.");
        }
        return jsonObject;
    }

    private Venue parseVenue(JSONObject master) {
        Venue venue = null;
        try {
            JSONObject venueJsonObject = master.getJSONObject("venue");
            // A missing or malformed "venue" object is only printed and yields a null venue.
            venue = new Venue(venueJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return venue;
    }

    private void assertHasInfo(JSONObject jsonObject) {
        if (!jsonObject.has("productIdentifier")) {
            throw new BuildDownloadError("Bad server response: No product identifier found.");
        }

        if (!jsonObject.has("id")) {
            throw new BuildDownloadError("Bad server response: No guide id found.");
        }

        if (!jsonObject.has("name")) {
            throw new BuildDownloadError("Bad server response: No name found.");
        }
    }

    private void assertValidAppVersion(JSONObject jsonObject) {
        // A missing key gives 0, so the check passes for any non-negative app version. For
        // example, a minimum of 12 with gb_version 10 throws.
        int minAppVersion = jsonObject.optInt("minAppVersion-android");
        int gbVersion = context.getResources().getInteger(R.integer.gb_version);
        if (gbVersion < minAppVersion) {
            throw new BuildDownloadError(context.getString(R.string.NEED_UPDATE));
        }

    }

    private void assertPublic(JSONObject jsonObject) {
        boolean isPrivate = jsonObject.optBoolean("private", false);
        if (isPrivate) {
            throw new PrivateGuideException(guideId);
        }
    }

    public static class PrivateGuideException extends RuntimeException {
        public PrivateGuideException(int guideId) {
            super("Guide '" + guideId + "' is private.");
        }
    }
}
