/*
 * Wraps a base context with the guide and the shown item's fields. Each kind of detail page
 * implements the getters, and its views read from this context instead of loading the item
 * themselves.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;

import com.sydato.android.activity.CustomContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.Guide;

import java.util.List;

/**
 * Context that the views of a detail page are inflated with; they read the shown item from it.
 */
public abstract class DetailsContext extends CustomContext {

    /**
     * Set once at construction and public, so views can reach the guide without a cast to a
     * subclass.
     */
    public final Guide guide;

    public DetailsContext(Context context, Guide guide) {
        super(context);
        this.guide = guide;
    }

    public abstract long getId();

    /**
     * The name of the cover image in the guide bundle; empty or null for none.
     */
    public abstract String getImage();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getLocation();

    public abstract List<Pin> getPins();

    /**
     * The type names the detail views are filtered by, separated by "|".
     */
    public abstract String getType();

    public abstract boolean isRatingEnabled();

    public abstract String getDescription();

    /**
     * The links as a JSON array, or null.
     */
    public abstract String getLinks();
}
