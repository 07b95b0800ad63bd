/*
 * Holds one bound service call: a request factory with the call's arguments, a converter for its
 * response, and a method key; enqueue passes the call to its data source.
 */
package com.sydato.cache;

import com.sydato.util.ReflectionUtils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Method;
import java.util.List;

import retrofit.Converter;
import retrofit.ReflectCallAdapter;

public class RequestCall<T> {

    /**
     * Builds a new Request from the arguments on every call; CallManager hashes its URL into the
     * invocation key.
     */
    Request toRequest() {
        return requestFactory.create(this.args.toArray());
    }

    void setMethodKey(Method method){
        this.methodKey = ReflectionUtils.methodKey(method);
    }

    private final DataSource definition;
    private final ReflectCallAdapter.RequestFactory requestFactory;
    private boolean executed = false;
    private boolean canceled = false;

    /*package*/
    final Converter<T> converter;
    /*package*/
    final List<Object> args;
    /**
     * Must be set before enqueue, since CallManager copies it as the invocation's method name and
     * matches listeners by it.
     */
    String methodKey;

    public RequestCall(DataSource definition, ReflectCallAdapter.RequestFactory factory, Converter<T> converter,
                          List<Object> args) {
        this.definition = definition;
        this.requestFactory = factory;
        this.converter = converter;
        this.args = args;
    }

    /**
     * Sends the call now, or when connectivity returns; the listener hears of the calls of this
     * method that the filter accepts.
     */
    public void enqueue(CallListener<T> listener, CallFilter filter) {
        definition.enqueue(this, listener, filter);
    }
}
