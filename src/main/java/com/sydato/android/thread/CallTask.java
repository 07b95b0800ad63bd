/*
 * Runs a Retrofit call synchronously as a Task and returns its body. Subclasses supply the call
 * through call(). A non-success response or an IOException is thrown as the error built by
 * ApiUtil.ERROR_FACTORY.
 */
package com.sydato.android.thread;

import com.sydato.android.network.ApiUtil;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

public abstract class CallTask<OBJECT, DATA> implements Task<OBJECT, DATA> {

    public abstract Call<DATA> call();

    @Override
    public DATA task() {
        try {
            final Response<DATA> response = call().execute();

            // An unsuccessful HTTP status fails the task instead of returning a possibly null
            // body.
            if (!response.isSuccess()) {
                throw ApiUtil.ERROR_FACTORY.toRetrofitError(response);
            }

            return response.body();

        } catch (IOException e) {
            throw ApiUtil.ERROR_FACTORY.toRetrofitError(e);
        }
    }
}
