/*
 * Sets up the shared DetailsActivity for POIs by passing Constants.TYPE_POI, and all behaviour
 * comes from the base class.
 */
package com.sydato.android.app.activity.guide.details.poi;

import com.sydato.android.app.activity.guide.details.DetailsActivity;
import com.sydato.android.util.Constants;

/**
 * Detail page of a POI (gb://guide/{guideId}/poi/?id={poiId}); without a POI it shows the guide.
 */
public class PoiDetailsActivity extends DetailsActivity {

    public PoiDetailsActivity() {
        super(Constants.TYPE_POI);
    }
}
