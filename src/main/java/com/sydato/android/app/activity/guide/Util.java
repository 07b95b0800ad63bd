/*
 * Static helpers shared by guide screens: typed reads of bundle values that may arrive as text,
 * and building one TrackView row per track.
 */
package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for guide screens. Bundle values may come as numbers or, from links, as text.
 */
public class Util {

    /**
     * 0 when the key is missing.
     */
    public static long getLong(Bundle bundle, String key) {
        // A null bundle is treated the same as a missing key.
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Text goes through Long.parseLong: "42" gives 42, while "4.2" or "abc" throws
        // NumberFormatException.
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.parseBoolean is true only for "true" in any letter case. "1" or "yes" give
        // false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /**
     * Adds one row of the given layout (a TrackView) per track to the parent.
     */
    public static List<TrackView> setTracks(LayoutInflater inflater, ViewGroup parent, List<GuideTrack> tracks, int layoutRes) {
        List<TrackView> trackViews = new ArrayList<>();
        for (GuideTrack track : tracks) {
            // The layout's root must be a TrackView. It is inflated unattached to get the parent's
            // layout params, then added explicitly.
            TrackView trackView = (TrackView) inflater.inflate(layoutRes, parent, false);
            trackView.bind(track);
            parent.addView(trackView);
            trackViews.add(trackView);
        }
        // Views come back in track order; an empty track list adds nothing and returns an empty
        // list.
        return trackViews;
    }
}
