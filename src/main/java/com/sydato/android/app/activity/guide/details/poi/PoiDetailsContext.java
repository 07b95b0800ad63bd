/*
 * Details data for a point of interest. The constructor queries the guide's poi-location rows
 * once, by the id inherited from the module context. From them it derives a location label and map
 * pins, which it stores in final fields that the getters return.
 */
package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuidePoiLocationDao;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailsContext extends ModuleDetailsContext {
    private final String location;
    private final ArrayList<Pin> pins;
    public final GuidePoi poi;

    @Override
    public String getSubtitle() {
        // The label is trimmed first. A missing or blank label, such as "  ", becomes a null
        // subtitle.
        String label = poi.getLabel();
        if (label != null) {
            label = label.trim();
            if (TextUtils.isEmpty(label)) {
                label = null;
            }
        }
        return label;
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
        return "poi";
    }

    public PoiDetailsContext(Context context, Guide guide, GuidePoi poi) {
        super(context, guide, poi);

        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getId());
        // getId() is inherited and works here, before this.poi is assigned, because super(...) has
        // already run.
        List<GuidePoiLocation> poiLocations = session.getGuidePoiLocationDao().queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(getId()))
                .list();

        this.poi = poi;
        this.location = getLocation(poiLocations);
        // The pins are built with the same session the rows came from.
        this.pins = new PinFactory(session).fromPoiLocations(poiLocations);
    }

    /**
     * Zero rows give null and two or more give the MULTIPLE_LOCATIONS string. One row gives its
     * location's name, or null when that row has no linked location.
     */
    private String getLocation(List<GuidePoiLocation> locations) {

        String location = null;

        if (!locations.isEmpty()) {
            if (locations.size() > 1) {
                location = this.getString(R.string.MULTIPLE_LOCATIONS);
            } else {
                GuideLocation guideLocation = locations.get(0).getLocation();
                location = guideLocation == null ? null : guideLocation.getName();
            }
        }

        return location;
    }
}
