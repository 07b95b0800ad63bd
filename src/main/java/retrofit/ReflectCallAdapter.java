/*
 * Lets a call adapter rebuild and rerun a service call itself. adapt(Call) pulls the client,
 * request factory, response converter and arguments out of the call by reflection and passes them
 * to the subclass's four-argument adapt. The nested RequestFactory wraps Retrofit's
 * package-private factory, so code outside this package can build requests from arguments.
 */
package retrofit;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.lang.reflect.Field;

/**
 * A call adapter that is handed the parts of Retrofit's own call (client, request factory,
 * converter, arguments) instead of the call, so that the call can be stored and replayed.
 */
public abstract class ReflectCallAdapter implements CallAdapter<Object> {

    /**
     * Builds the request of a service method from its arguments.
     */
    public static class RequestFactory {
        private final retrofit.RequestFactory factory;

        RequestFactory(retrofit.RequestFactory factory) {
            this.factory = factory;
        }

        public Request create(Object... args) {
            return factory.create(args);
        }
    }

    protected abstract Object adapt(OkHttpClient client, RequestFactory requestFactory, Converter responseConverter, Object[] parameters);

    @Override
    public Object adapt(Call<Object> call) {
        // Retrofit hands in its OkHttpCall, which keeps its parts in private fields.
        try {
            // Each name must match a field declared on the call's own class. A missing one throws
            // NoSuchFieldException, which reaches the caller wrapped in a RuntimeException.
            return adapt((OkHttpClient) field(call, "client"),
                    new RequestFactory((retrofit.RequestFactory) field(call, "requestFactory")),
                    (Converter) field(call, "responseConverter"),
                    (Object[]) field(call, "args"));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        // The fields are private, so access checks must be turned off before they are read.
        field.setAccessible(true);
        return field.get(object);
    }
}
