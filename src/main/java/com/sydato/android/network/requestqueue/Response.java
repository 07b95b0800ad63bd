/*
 * Immutable outcome that a Request's execute() passes to its main-thread callbacks; each factory
 * sets exactly one side.
 */
package com.sydato.android.network.requestqueue;

/**
 * Outcome of a Request: either a result or an error.
 */
public class Response<S, E> {

    /**
     * Decides the outcome by itself, so a success whose result is null still counts as a success.
     */
    private final boolean success;
    private final S result;
    private final E error;

    private Response(boolean success, S result, E error) {
        this.success = success;
        this.result = result;
        this.error = error;
    }

    public static <S, E> Response<S, E> success(S result) {
        return new Response<>(true, result, null);
    }

    public static <S, E> Response<S, E> error(E error) {
        return new Response<>(false, null, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public S getResult() {
        return result;
    }

    public E getError() {
        return error;
    }
}
