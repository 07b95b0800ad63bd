/*
 * Builds service objects whose methods return a CachedCall or RequestCall bound to a DataSource.
 * The Retrofit instance gets a call adapter factory that recognises those two return types. It
 * wraps each invocation's request factory, converter and arguments into the matching call, and any
 * other return type goes to Retrofit's built-in adapter. createService then wraps Retrofit's
 * implementation in a dynamic proxy that forwards every call and records the invoked Method on any
 * RequestCall it returns.
 */
package com.sydato.cache;

import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.BaseUrl;
import retrofit.CallAdapter;
import retrofit.Converter;
import retrofit.ReflectCallAdapter;
import retrofit.Retrofit;
import retrofit.RetrofitAccess;

public class ServiceFactory {
    private final Retrofit retrofit;
    private final DataSource dataSource;

    /**
     * Wraps the Retrofit service so that every returned RequestCall is told
     * which interface method created it.
     */
    public <T> T createService(final Class<T> serviceInterface) {
        // The Retrofit-generated implementation builds the requests; the proxy below only forwards
        // calls to it.
        final T realService = retrofit.create(serviceInterface);

        final InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object object, Method method, Object[] args) throws Throwable {
                method.setAccessible(true);
                Object result = method.invoke(realService, args);
                // CachedCall results pass through untouched; only a RequestCall gets the method
                // key.
                if (result instanceof RequestCall) {
                    RequestCall requestCall = (RequestCall) result;
                    requestCall.setMethodKey(method);
                }
                return result;
            }
        };

        return (T)Proxy.newProxyInstance(
            serviceInterface.getClassLoader(),
            new Class[]{serviceInterface},
            handler
        );
    }

    public ServiceFactory(DataSource dataSource, Converter.Factory converterFactory, BaseUrl baseUrl) {
        this.dataSource = dataSource;
        // The delegating adapter factory is registered so Retrofit consults it for each service
        // method's return type.
        retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(new DelegatingCallAdapterFactory())
            .addConverterFactory(converterFactory)
            .build();
    }

    private class DelegatingCallAdapterFactory implements CallAdapter.Factory {
        /**
         * A throwaway Retrofit with a placeholder base URL exists only to yield its first built-in
         * call adapter factory, which serves as the fallback.
         */
        private final CallAdapter.Factory defaultFactory = new Retrofit.Builder().baseUrl("https://localhost").build().callAdapterFactories().get(0);

        @Override
        public CallAdapter<?> get(Type returnType) {
            CallAdapter<?> adapter = createCallAdapter(returnType);
            return adapter != null? adapter: defaultFactory.get(returnType);
        }
    }

    private CallAdapter<?> createCallAdapter(Type returnType) {
        Type rawType = RetrofitAccess.getRawType(returnType);
        // The return type must be parameterized; for CachedCall<User> the response type handed to
        // the converter is User.
        final Type upperBound = RetrofitAccess.getSingleParameterUpperBound((ParameterizedType)returnType);

        if (rawType == CachedCall.class) {
            return new ReflectCallAdapter() {
                @Override protected Object adapt(OkHttpClient client, ReflectCallAdapter.RequestFactory requestFactory, Converter responseConverter, Object[] parameters) {
                    // Methods without parameters arrive as null and become an empty list, so
                    // createRequest can still call toArray.
                    List<?> arg = parameters == null? Collections.emptyList(): Arrays.asList(parameters);
                    return new CachedCall(dataSource, requestFactory, responseConverter, arg);
                }
                @Override public Type responseType() { return upperBound; }
            };
        }
        if (rawType == RequestCall.class) {
            return new ReflectCallAdapter() {
                @Override protected Object adapt(OkHttpClient client, ReflectCallAdapter.RequestFactory requestFactory, Converter responseConverter, Object[] parameters) {
                    List<?> arg = parameters == null? Collections.emptyList(): Arrays.asList(parameters);
                    return new RequestCall(dataSource, requestFactory, responseConverter, arg);
                }
                @Override public Type responseType() { return upperBound; }
            };
        }
        // Null tells the delegating factory to use the default adapter.
        return null;
    }
}
