/*
 * Background task that fetches recommended guides for a category and location through the
 * discovery API and turns the response into a BrowseList. execute picks one of four API calls
 * depending on which inputs are usable, always asking for at most 20 results. A failed call makes
 * it return null instead of throwing.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer;
import com.sydato.android.ui.view.BrowseList;

import retrofit.Call;

import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofit;

public class RecommendGuidesRequest extends Task<BrowseList> {

    private static final int DEFAULT_LIMIT = 20;

    private final Context context;
    private final DiscoveryApi api;
    private final int categoryId;
    private final double longitude;
    private final double latitude;
    private final int limit = DEFAULT_LIMIT;

    public RecommendGuidesRequest(Context context, int categoryId, double longitude, double latitude) {
        // Keeps the application context, not the one passed in.
        this.context = context.getApplicationContext();
        this.api = ApiUtil.newRetrofit2Api(this.context, DiscoveryApi.class);
        this.categoryId = categoryId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected BrowseList execute() throws Cancelled {
        RecommendGuidesResponseDeserializer.RecommendGuidesResponse response = null;

        String strLongitude = null;
        String strLatitude = null;
        // A zero in either coordinate counts as having no location, so a point on the equator, for
        // example, is sent without coordinates.
        boolean locationOk = longitude != 0.0d && latitude != 0.0d;
        if (locationOk) {
            try {
                strLongitude = String.valueOf(longitude);
                strLatitude = String.valueOf(latitude);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        Call<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> call;
        // Precedence is category with location, category alone, location alone, then the fallback
        // category; a negative categoryId means no category.
        if (categoryId >= 0 && !TextUtils.isEmpty(strLongitude) && !TextUtils.isEmpty(strLatitude)) {
            call = api.recommendedGuides(categoryId, limit, strLongitude, strLatitude);
        } else if (categoryId >= 0) {
            call = api.recommendedGuides(categoryId, limit);
        } else if (!TextUtils.isEmpty(strLongitude) && !TextUtils.isEmpty(strLatitude)) {
            call = api.recommendedGuides(limit, strLongitude, strLatitude);
        } else {
            call = api.recommendedGuides(getFallbackCategoryId(), limit);
        }

        try {
            // Request errors are swallowed, so callers get null both for a failed call and for an
            // empty response.
            response = SupportRetrofit.execute(call);
        } catch (RetrofitError e) {
            // do nothing cause it's null response
        }

        return response != null ? response.getBrowseList() : null;
    }

    private int getFallbackCategoryId() {
        // Uses the build's configured category, mapping the value -1 to category 1.
        int categoryId = context.getResources().getInteger(R.integer.category_id);
        return categoryId == -1 ? 1 : categoryId;
    }
}
