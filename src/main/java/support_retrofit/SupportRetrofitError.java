/*
 * Builds Retrofit 1 errors from Retrofit 2 results. An HTTP error copies the request URL, status,
 * message, every header in order and the error body into a Retrofit 1 Response, and attaches the
 * Factory's converter so the body can be converted later. An IOException becomes a network error
 * with no URL.
 */
package support_retrofit;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import support_retrofit.client.Header;
import support_retrofit.client.Response;
import support_retrofit.converter.Converter;
import support_retrofit.mime.TypedByteArray;

/**
 * Turns the failures of Retrofit 2 calls into the Retrofit 1 errors the older callers handle.
 */
public class SupportRetrofitError {

    public static class Factory {
        private final Converter converter;

        public Factory(Converter converter) {
            this.converter = converter;
        }

        /**
         * An answer outside 2xx: its status, headers and error body, readable with getBodyAs.
         */
        public RetrofitError toRetrofitError(retrofit.Response<?> response) {
            com.squareup.okhttp.Response raw = response.raw();
            String url = raw.request().urlString();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < raw.headers().size(); i++) {
                headers.add(new Header(raw.headers().name(i), raw.headers().value(i)));
            }
            TypedByteArray body = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    // An error body without a declared content type is labeled application/json.
                    String mimeType = errorBody.contentType() == null ? "application/json" : errorBody.contentType().toString();
                    // bytes() reads the whole error body into memory. If that read fails, the
                    // error is built with no body.
                    body = new TypedByteArray(mimeType, errorBody.bytes());
                } catch (IOException e) {
                    // No body then.
                }
            }
            return RetrofitError.httpError(url, new Response(url, response.code(), raw.message(), headers, body), converter, null);
        }

        public RetrofitError toRetrofitError(IOException e) {
            return RetrofitError.networkError(null, e);
        }
    }
}
