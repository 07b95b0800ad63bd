/*
 * Session details for a limited event. It has no subtitle and uses the type string
 * "limited_event|event". Its location label and map pins are derived once in the constructor from
 * the guide's event-location rows for this event.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.R;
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

public class LimitedSessionDetailsContext extends SessionDetailsContext {
    private final String location;
    private final ArrayList<Pin> pins;

    /**
     * Code that reads session through a SessionDetailsContext reference reads the superclass's
     * field instead of this one.
     */
    public final GuideEvent session;

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getLocation() {
        return this.location;
    }

    @Override
    public List<Pin> getPins() {
        return this.pins;
    }

    @Override
    public String getType() {
        return "limited_event|event";
    }

    public LimitedSessionDetailsContext(Context context, Guide guide, GuideEvent session) {
        super(context, guide, session);

        this.session = session;

        DaoSession daoSession = Persistence.GUIDE_SESSION.get(guide.getId());
        // Filters by the inherited getId(), which is available once super(...) has returned.
        List<GuideEventLocation> locations = daoSession.getGuideEventLocationDao().queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(getId())).list();

        this.location = getLocation(locations);
        this.pins = new PinFactory(daoSession).fromEventLocations(locations);
    }


    /**
     * Zero rows give null and two or more give the MULTIPLE_LOCATIONS string. One row gives its
     * location's name, or "" when that row has no linked location.
     */
    private String getLocation(List<GuideEventLocation> locations) {
        String location = null;

        if (!locations.isEmpty()) {
            if (locations.size() > 1) {
                location = this.getString(R.string.MULTIPLE_LOCATIONS);
            } else {
                GuideLocation guideLocation = locations.get(0).getLocation();

                location = guideLocation == null ? "" : guideLocation.getName();
            }
        }

        return location;
    }
}
