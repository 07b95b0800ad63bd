/*
 * Sits in Retrofit's package so it can reach Utils and other package-private helpers, and exposes
 * them as public static methods. parseResponse turns a raw OkHttp response obtained outside a
 * Retrofit call into a Retrofit Response by the library's own rules.
 */
package retrofit;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reaches Retrofit's package-private parts for the app's offline cache.
 */
public class RetrofitAccess {

    public static Class<?> getRawType(Type type) {
        return Utils.getRawType(type);
    }

    public static Type getSingleParameterUpperBound(ParameterizedType type) {
        return Utils.getSingleParameterUpperBound(type);
    }

    /**
     * Turns a raw response into Retrofit's, the way Retrofit's own call does: an error body for a
     * status outside 2xx, no body for 204 and 205, else the converted body.
     */
    public static <T> Response<T> parseResponse(Converter<T> converter, com.squareup.okhttp.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();
        // The returned Response keeps a body that holds only the type and length. The real body is
        // read below, once, and cannot be reached through raw().
        rawResponse = rawResponse.newBuilder()
                .body(new NoContentResponseBody(rawBody.contentType(), rawBody.contentLength()))
                .build();

        int code = rawResponse.code();
        if (code < 200 || code >= 300) {
            try {
                // The error body is read into memory before the finally block closes the raw body.
                return Response.error(Utils.readBodyToBytesIfNecessary(rawBody), rawResponse);
            } finally {
                Utils.closeQuietly(rawBody);
            }
        }
        if (code == 204 || code == 205) {
            return Response.success(null, rawResponse);
        }

        // If the converter fails because reading the body threw an IOException, throwIfCaught
        // raises that IOException instead of the converter's runtime exception.
        ExceptionCatchingRequestBody catchingBody = new ExceptionCatchingRequestBody(rawBody);
        try {
            return Response.success(converter.fromBody(catchingBody), rawResponse);
        } catch (RuntimeException e) {
            catchingBody.throwIfCaught();
            throw e;
        }
    }
}
