package com.sydato.cache;

import com.squareup.okhttp.Request;

import java.util.List;

import retrofit.Converter;
import retrofit.ReflectCallAdapter;

/**
 * Holds the request factory, response converter and arguments of a service call.
 */
public class CachedCall<T> {
    private final DataSource dataSource;
    private final ReflectCallAdapter.RequestFactory requestFactory;
    final Converter<T> converter;

    private final List<Object> arguments;

    public CachedCall(DataSource dataSource, ReflectCallAdapter.RequestFactory requestFactory, Converter<T> converter, List<Object> arguments) {
        this.dataSource = dataSource;
        this.requestFactory = requestFactory;
        this.converter = converter;
        this.arguments = arguments;
    }

    /**
     * A new request is built from the stored arguments on each call, so the call can be replayed.
     */
    Request createRequest() {
        return requestFactory.create(arguments.toArray());
    }

    /**
     * The callback hears of the cached answer first, then of the network's.
     */
    public void load(ResponseCallback<T> callback) {
        dataSource.load(this, callback);
    }
}
