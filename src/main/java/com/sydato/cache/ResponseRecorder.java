/*
 * Implementations take each ServiceInvocation through their single record method.
 */
package com.sydato.cache;

/**
 * Keeps each service invocation, with its latest result, so that it can be replayed.
 */
public interface ResponseRecorder {
    void record(ServiceInvocation invocation);
}
