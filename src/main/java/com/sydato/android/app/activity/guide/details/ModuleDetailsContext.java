/*
 * Adapts a Details module to the DetailsContext getters, so a session or POI detail screen reads
 * its id, image, title, description and links straight from the module. The only rule it adds is
 * for rating, which it works out from the guide's stored options on every call.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;

import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.Persistence;

/**
 * Details of a session or a POI of the guide.
 */
public abstract class ModuleDetailsContext extends DetailsContext {

    /**
     * Shared with subclasses. Every getter reads from it on each call, so the context holds no
     * copies of its own.
     */
    public final Details module;

    public ModuleDetailsContext(Context context, Guide guide, Details module) {
        super(context, guide);
        this.module = module;
    }

    @Override
    public long getId() {
        return module.getId();
    }

    @Override
    public String getImage() {
        return module.getImageString();
    }

    @Override
    public String getTitle() {
        return module.getName();
    }

    @Override
    public String getDescription() {
        return module.getDescription();
    }

    @Override
    public String getLinks() {
        return module.getLinkString();
    }

    /**
     * Rating needs the guide's allowRating option; a session must also allow it itself.
     */
    @Override
    public boolean isRatingEnabled() {
        // The guide's options are looked up by guide id on each call, so a changed option takes
        // effect without building a new context.
        boolean guideAllowsRating = Persistence.GUIDE_OPTION_PERSISTENCE.get(guide.getId()).rating();
        return guideAllowsRating && (!(module instanceof GuideEvent) || ((GuideEvent) module).getAllowRating());
    }
}
