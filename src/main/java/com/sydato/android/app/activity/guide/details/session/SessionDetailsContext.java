/*
 * Builds the detail-screen context for one schedule session. The constructor queries the guide's
 * event-location rows for this event and turns them into two cached values: a single display
 * location string and a list of map pins. Both are held in final fields, so the overridden getters
 * return what the database held when the context was built, and later changes to the rows are not
 * seen.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailsContext extends ModuleDetailsContext {

    public final GuideEvent session;
    private final String location;
    private final ArrayList<Pin> pins;

    public SessionDetailsContext(Context context, Guide guide, GuideEvent event) {
        super(context, guide, event);
        this.session = event;

        // The DAO session is looked up by guide id, and the query filters on getId() from the
        // superclass, so the super call must run before this.
        DaoSession daoSession = Persistence.GUIDE_SESSION.get(guide.getId());
        List<GuideEventLocation> eventLocationList = daoSession.getGuideEventLocationDao()
                .queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(getId()))
                .list();

        location = getLocation(eventLocationList);
        pins = new PinFactory(daoSession).fromEventLocations(eventLocationList);
    }

    @Override
    public String getSubtitle() {
        return null; // no subtitle for sessions
    }

    /**
     * Collapses the rows into one label. No rows gives null. Two or more rows give the localized
     * MULTIPLE_LOCATIONS text, with no names listed. Exactly one row gives its location's name, or
     * an empty string if that row has no linked location, so null and "" mean different things to
     * callers.
     */
    private String getLocation(List<GuideEventLocation> eventLocationList) {
        String location;
        if (eventLocationList.isEmpty()) {
            location = null;
        } else if (eventLocationList.size() > 1) {
            location = getString(R.string.MULTIPLE_LOCATIONS);
        } else {
            GuideLocation guideLocation = eventLocationList.get(0).getLocation();
            location = guideLocation == null ? "" : guideLocation.getName();
        }

        return location;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public List<Pin> getPins() {
        return pins;
    }

    @Override
    public String getType() {
        return "event";
    }
}
