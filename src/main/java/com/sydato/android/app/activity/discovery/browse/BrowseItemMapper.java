/*
 * Converts a local Guide, whether downloaded or still downloading, into a GuideItem, and builds
 * CategoryItems. In both cases it fills a key-value map that the model constructor reads.
 */
package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.model.Location;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BrowseItemMapper {

    /**
     * Static overload resolution does the dispatch: the cast sends a GuideDownloading to the
     * private overload. For any other guide, every field is copied from its summary and the
     * summary's location.
     */
    public static GuideItem transformFrom(Guide downloadedGuide) {

        if (downloadedGuide instanceof GuideDownloading) {
            return transformFrom((GuideDownloading) downloadedGuide);
        }

        Map<String, Object> map = new HashMap<>();
        GuideSummary summary = downloadedGuide.getSummary();

        map.put("name", summary.getName());
        map.put("id", Integer.valueOf(summary.id));
        map.put("icon", summary.iconPath);
        map.put("guideVersion", summary.guideVersion);
        map.put("startDate", transformDate(summary.startDate));
        map.put("endDate", transformDate(summary.endDate));
        map.put("gb_url", summary.gbUrlSchedule);
        Location location = summary.location;
        map.put("venue", new Venue.Builder(
            location.street,
            location.city,
            location.state,
            location.name,
            location.zipcode
        ).build());
        map.put("productIdentifier", summary.productIdentifier);
        map.put("minAppVersion-Android", summary.minAppVersion.intValue());
        map.put("ownerId", Long.valueOf(summary.ownerId));

        return new GuideItem(map);
    }

    /**
     * Only the name, id, product identifier and owner id come from the guide. The rest are
     * placeholders: empty strings, -1 for both versions, a null venue and empty dates.
     */
    private static GuideItem transformFrom(GuideDownloading downloadingGuide) {

        Map<String, Object> map = new HashMap<>();

        map.put("name", downloadingGuide.getName());
        map.put("id", downloadingGuide.getGuideId());
        map.put("icon", "");
        map.put("guideVersion", -1);
        map.put("startDate", transformDate(null));
        map.put("endDate", transformDate(null));
        map.put("gb_url", "");
        map.put("venue", null);
        map.put("productIdentifier", downloadingGuide.getProductIdentifier());
        map.put("minAppVersion-Android", -1);
        map.put("ownerId", downloadingGuide.getOwnerId());
        return new GuideItem(map);
    }

    /**
     * The guide count is stored under the "id" key, and the type is always "category".
     */
    public static CategoryItem transformFrom(String name, String filter, int myGuideCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", myGuideCount);
        map.put("type", "category");
        map.put("filters", filter);
        return new CategoryItem(map);
    }

    /**
     * A null date becomes an empty string instead of an ISO 8601 text.
     */
    private static String transformDate(Date date) {
        return (date == null) ? "" : DateUtil.dateToIso8601String(date);
    }

}
