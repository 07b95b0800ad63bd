/*
 * Supplies the details screen with data for a whole guide. Title and description come from the
 * guide itself, and the address subtitle comes from the guide's venue record. A single map pin is
 * built once in the constructor from the first venue in the guide's DAO session. Every lookup goes
 * through a Persistence store keyed by the guide id.
 */
package com.sydato.android.app.activity.guide.details.guide;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.DetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Util1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GuideDetailsContext extends DetailsContext {
    /**
     * Built once in the constructor. getPins returns an empty list when it is null, but
     * getLocation calls it directly.
     */
    private final Pin pin;


    @Override
    public long getId() {
        return guide.getId();
    }

    @Override
    public String getImage() {
        return "expo-main.png";
    }

    @Override
    public String getTitle() {
        return guide.getName();
    }

    @Override
    public String getLocation() {
        return this.pin.getLocationName(Persistence.GUIDE_SESSION.get(guide.getId()));
    }

    @Override
    public List<Pin> getPins() {
        return (pin == null) ? Collections.emptyList() : Arrays.asList(pin);
    }

    @Override
    public String getSubtitle() {

        long id = guide.getId();

        // Both the store lookup and getVenue use the guide id.
        GuideVenue guideVenue = Persistence.VENUE_PERSISTENCE.get(id).getVenue(id);

        // The city and state are joined with ", ", then the zip code is added with a space, and
        // the street goes on a line above.
        String line2 = Util1.joinStrings(", ", guideVenue.getCity().trim(), guideVenue.getState().trim());
        String line13 = Util1.joinStrings(" ", line2, guideVenue.getZipcode().trim());

        // join street with the city, state and zip line
        String address = Util1.joinStrings("\n", guideVenue.getStreet().trim(), line13);

        // An empty address becomes null, so callers see either text or null, never an empty
        // string.
        if (TextUtils.isEmpty(address)) {
            address = null;
        }

        return address;
    }

    @Override
    public String getType() {
        return "guide";
    }

    @Override
    public boolean isRatingEnabled() {
        return Persistence.GUIDE_OPTION_PERSISTENCE.get(guide.getId()).rating();
    }

    @Override
    public String getDescription() {
        return guide.getDescription();
    }

    @Override
    public String getLinks() {
        return null;
    }

    public GuideDetailsContext(Context context, Guide guide) {
        super(context, guide);

        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getId());
        List<GuideVenue> venues = session.getGuideVenueDao().loadAll();

        // Needs at least one venue row. An empty table makes get(0) throw
        // IndexOutOfBoundsException.
        this.pin = Pin.getVenuePin(venues.get(0));
    }
}
