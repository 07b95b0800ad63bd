/*
 * Receives load results with the request time: errors, parsed data, cache presence and refresh
 * status.
 */
package com.sydato.cache;

public interface ResponseCallback<T> {
    void onError(long requestTime, ResponseError error, boolean wasFromCache);

    void onSuccess(long requestTime, T data, boolean fromCache);

    void onCacheStatus(long requestTime, boolean hasData);

    void onRefresh(long requestTime, boolean hasCached);
}
