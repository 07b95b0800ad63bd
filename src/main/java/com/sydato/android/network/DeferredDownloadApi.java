/*
 * Retrofit interface with one DELETE call on the fingerprint-device path, returning the raw
 * response body.
 */
package com.sydato.android.network;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.DELETE;

public interface DeferredDownloadApi {
    @DELETE("/api/fingerprint-device/")
    Call<ResponseBody> getDeferredDownloadGuide();
}
