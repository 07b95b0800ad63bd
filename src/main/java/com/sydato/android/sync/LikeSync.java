/*
 * Fetches the logged-in user's likes from the server, stores them in a LikeCache, then posts
 * LikeSyncCompleted on the EventBus. The request is asynchronous. Both failure callbacks are
 * empty, so a failed sync leaves the cache unchanged and sends no event.
 */
package com.sydato.android.sync;

import android.content.Context;

import com.sydato.android.cache.LikeCache;
import com.sydato.android.messaging.event.LikeSyncCompleted;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.response.GetLikesResponse;
import com.sydato.android.util.DeviceUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class LikeSync {

    public static void syncLikes(final Context context){
        // Returns quietly when the user is logged out, offline or has no current user, since the
        // user id is needed below.
        if(!SessionState.getInstance(context).isUserLoggedIn() || !NetworkUtil.isNetworkAvailable(context)
                || GlobalsUtil.CURRENT_USER == null){
            return;
        }
        // Captured before the async request so the response is cached under the user who asked,
        // even if the current user changes meanwhile.
        final int userId = GlobalsUtil.CURRENT_USER.getId();
        RestClient client = new RestClient(LikePayload.class);
        client.setCallback(new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> objectResponse) {
                // A body of any other type is ignored.
                if(objectResponse.body() != null && objectResponse.body() instanceof GetLikesResponse){
                    GetLikesResponse getLikesResponse = (GetLikesResponse)objectResponse.body();
                    LikeCache likeCache = new LikeCache(context, userId);
                    likeCache.write(getLikesResponse.getLikes());
                    likeCache.close();
                    EventBus.getDefault().post(new LikeSyncCompleted());
                }
            }

            @Override
            public void onFailure(Response<Object> objectResponse) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        client.requestAsync(LikeApi.class, "getLikes", SessionState.getInstance(context).getData(), DeviceUtil.getDeviceId(context));
    }
}
