/*
 * Receives notifications for recorded service calls: cached, refresh, success with the parsed
 * response, or failure.
 */
package com.sydato.cache;

import retrofit.Response;

public interface CallListener<T> {

    void onCached(CacheRequest record);

    void onSuccess(CacheRequest record, Response<T> response);

    void onFailure(CacheRequest record, ResponseError error);

    void onRefresh(CacheRequest record);
}
