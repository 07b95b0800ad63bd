/*
 * Background task that fetches ratings for one item through the rating API, identified by product
 * identifier, item id and type. Subclasses supply the typed action that receives the Ratings once
 * the call returns. The values come either from a DetailsContext or directly from the caller.
 */
package com.sydato.android.app.activity.guide.details;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.thread.CallTask;

import retrofit.Call;

public abstract class GetRating<T> extends CallTask<T, Ratings> {

    private final String productIdentifier;
    private final String type;
    private final long id;

    private final RateApi api = ApiAdapterProvider
        .get(GuidebookApplication.INSTANCE)
        .create(RateApi.class);

    public GetRating(DetailsContext context) {
        this.productIdentifier = context.guide.getProductIdentifier();
        this.type = context.getType();
        this.id = context.getId();
    }

    protected GetRating(String productIdentifier, String type, long id) {
        this.productIdentifier = productIdentifier;
        this.type = type;
        this.id = id;
    }

    @Override
    public Call<Ratings> call() {
        // The API takes the id before the type, unlike the constructors.
        return api.getRatings(productIdentifier, id, type);
    }
}
