/*
 * Represents a guide listing entry, built either from a JSON object or from a YAML-loaded map, and
 * implements GuideDetails over its final fields. Both constructors parse start and end strings as
 * UTC instants and write the guide's version into the static map DownloadGuide.guideVersionsHack
 * under the item's id, so building an item changes that map. Two items are equal exactly when
 * their product identifiers are equal.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideItem extends BrowseItem implements GuideDetails, Serializable {
    public final int guideVersion;
    public final Date startDate;
    public final Date endDate;
    public final String gb_url;
    public final Venue venue;
    public final String productIdentifier;
    public final int minAppVersion;
    public final long ownerId;

    /**
     * Adds a "Z" so the stored string is read as UTC, for example a time of 09:00 becomes 09:00
     * UTC; null gives null. org.json's optString returns "" rather than null for a missing key, so
     * only the YAML path reaches the null branch.
     */
    private static Date parseDate(String string) {
        return string == null ? null : DateUtil.iso8601WithT_ToDate(string + "Z");
    }

    /**
     * Does the reverse of parseDate, formatting with the shared formatter and removing the "Z".
     */
    private static String formatDate(Date date) {
        return DateUtil.iso8601WithT_Formatter.format(date).replace("Z", "");
    }

    /**
     * Compares the app's gb_version integer resource with the guide's minimum; for example, 40
     * against 42 returns true. A JSON guide without the key has 0, which never requires an update.
     */
    public boolean needsAppUpdate(Context context) {
        return context.getResources().getInteger(R.integer.gb_version) < minAppVersion;
    }

    public GuideItem(JSONObject jsonObject) throws JSONException {
        super("guide", jsonObject);
        // optInt and optLong give 0 for missing keys, so a JSON guide with no guideVersion records
        // version 0.
        guideVersion = jsonObject.optInt("guideVersion");
        startDate = parseDate(jsonObject.optString("startDate"));
        endDate = parseDate(jsonObject.optString("endDate"));
        gb_url = jsonObject.optString("gb_url");
        venue = Venue.parseVenue(jsonObject.optJSONObject("venue"));
        productIdentifier = jsonObject.optString("productIdentifier");
        minAppVersion = jsonObject.optInt("minAppVersion-Android");
        ownerId = jsonObject.optLong("ownerId");

        // Overwrites any earlier version stored for the same id.
        DownloadGuide.guideVersionsHack.put(id, guideVersion);
    }

    public GuideItem(Map<String, Object> yaml) {
        super("guide", yaml);
        // These keys must hold Integer values; a missing key gives null, and unboxing it into the
        // int fields throws NullPointerException.
        guideVersion = (Integer) yaml.get("guideVersion");
        startDate = parseDate((String) yaml.get("startDate"));
        endDate = parseDate((String) yaml.get("endDate"));
        gb_url = (String) yaml.get("gb_url");
        venue = (Venue) yaml.get("venue");
        productIdentifier = (String) yaml.get("productIdentifier");
        minAppVersion = (Integer) yaml.get("minAppVersion-Android");

        // ownerId may be read in either as a String or as a Long
        ownerId = (yaml.get("ownerId") instanceof String)
                ? Long.parseLong((String) yaml.get("ownerId"))
                : (Long) yaml.get("ownerId");

        DownloadGuide.guideVersionsHack.put(id, guideVersion);
    }

    @Override
    public Long getId() {
        return Long.valueOf(id);
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Venue getVenue() {
        return venue;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String getImage() {
        return imageUrl;
    }

    @Override
    public Long getOwnerId() {
        return ownerId;
    }

    /**
     * Only productIdentifier is compared, so items with different ids but the same identifier are
     * equal, and two items with null identifiers are equal too; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        GuideItem item = (GuideItem) other;

        return !(productIdentifier != null
                ? !productIdentifier.equals(item.productIdentifier)
                : item.productIdentifier != null);

    }

    @Override
    public int hashCode() {
        return productIdentifier != null ? productIdentifier.hashCode() : 0;
    }
}
