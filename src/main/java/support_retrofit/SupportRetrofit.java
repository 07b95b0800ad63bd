/*
 * Runs the call synchronously on the calling thread. Both a response outside 2xx and an
 * IOException become a RetrofitError through ApiUtil.ERROR_FACTORY, so callers handle one type.
 * Only a successful response returns its body, which may be null.
 */
package support_retrofit;

import com.sydato.android.network.ApiUtil;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

/**
 * Runs a Retrofit 2 call the way a Retrofit 1 call runs: the body, or a RetrofitError.
 */
public class SupportRetrofit {

    public static <T> T execute(Call<T> call) {
        try {
            Response<T> response = call.execute();
            if (!response.isSuccess()) {
                throw ApiUtil.ERROR_FACTORY.toRetrofitError(response);
            }
            return response.body();
        } catch (IOException e) {
            throw ApiUtil.ERROR_FACTORY.toRetrofitError(e);
        }
    }
}
