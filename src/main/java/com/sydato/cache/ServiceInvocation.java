/*
 * Records one service method call (key, method key, arguments and time), can rebuild its
 * RequestCall by reflection, and holds at most one result: the setters keep response and error
 * mutually exclusive.
 */
package com.sydato.cache;

import com.sydato.util.ReflectionUtils;
import com.squareup.okhttp.Response;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ServiceInvocation {

    public String key;
    public String methodName;
    public List<Object> args;
    public long time;

    private Response response;
    private ResponseError error;

    /**
     * The record carries key, arguments and time but no result.
     */
    public CacheRequest toRecord() {
        return new CacheRequest(this.key, this.args, this.time);
    }

    /**
     * Resolves the method from methodName, gets a service for its declaring class from the
     * factory, and invokes it with the stored arguments; reflective failures are rethrown wrapped
     * in RuntimeException.
     */
    public RequestCall invoke(ServiceFactory provider) {
        Method method = resolveMethod();
        Object service = provider.createService(method.getDeclaringClass());
        try {
            return (RequestCall) method.invoke(service, args.toArray());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private Method resolveMethod() {
        try {
            Method method = ReflectionUtils.methodForKey(methodName);
            // setAccessible lets the method be invoked even when it isn't public.
            method.setAccessible(true);
            return method;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public void setResponse(Response response) {
        this.error = null;
        this.response = response;
    }

    public void setError(ResponseError error) {
        this.error = error;
        this.response = null;
    }

    public void clearResult() {
        this.response = null;
        this.error = null;
    }

    public com.squareup.okhttp.Response getResponse() {
        return this.response;
    }

    public boolean hasResponse() {
        return this.response != null;
    }

    public ResponseError getError() {
        return this.error;
    }

    public boolean hasError() {
        return this.error != null;
    }
}
