/*
 * Builds the session detail context for a user-created schedule item. On construction it looks up
 * the stored ad hoc item by guide id and event id. From that item it takes the location name and
 * makes the map pins, then returns both unchanged.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.controller.Pin;
import com.sydato.android.feature.schedule.adhoc.Location;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Details of one of the user's own schedule items, whose place is kept with the item itself.
 */
public class AdHocSessionDetailsContext extends SessionDetailsContext {

    private final String location;
    private final List<Pin> pins;

    public AdHocSessionDetailsContext(Context context, Guide guide, GuideEvent event) {
        super(context, guide, event);

        // Read only once, so later edits to the item do not show until a new context is built.
        AdHocScheduleItem item = ScheduleUtil.getAdHocScheduleItem(context.getApplicationContext(), guide.getId(), event.getId());
        if (item != null) {
            location = item.getLocationName();
            pins = new PinFactory(Persistence.GUIDE_SESSION.get(guide.getId()))
                    .fromAdHocEventLocations(Collections.singletonList(new Location(item)), item.getId());
        } else {
            // With no stored item there is no location, and the pin list is empty rather than
            // null, so callers can iterate over it without a null check.
            location = null;
            pins = new ArrayList<>();
        }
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
        return "adhoc_event|event";
    }
}
