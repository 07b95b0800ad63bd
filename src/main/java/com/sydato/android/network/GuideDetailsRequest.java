/*
 * Fetches one guide's details from /service/v2/guides/{guide_id}/details/ through an API interface
 * that ApiUtil builds in the constructor. execute only hands the stored callback to that call and
 * returns null, so the response or failure reaches the caller only through the callback.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.parsing.GuideDetailsResponseDeserializer.GuideDetailsResponse;

import support_retrofit.Callback;
import support_retrofit.http.GET;
import support_retrofit.http.Path;

public class GuideDetailsRequest extends Task<Void> {
    private interface GuideDetailsApi {
        @GET("/service/v2/guides/{guide_id}/details/")
        void getGuideDetails(@Path("guide_id") long guideId, Callback<GuideDetailsResponse> callback);
    }

    private Callback<GuideDetailsResponse> callback;
    private final long guideId;
    private final GuideDetailsApi api;

    public GuideDetailsRequest(Context context, long guideId, Callback<GuideDetailsResponse> callback) {
        this.api = ApiUtil.newApi(context, GuideDetailsApi.class);
        this.guideId = guideId;
        this.callback = callback;
    }

    @Override
    protected Void execute() throws Cancelled {
        api.getGuideDetails(this.guideId, this.callback);
        return null;
    }
}
