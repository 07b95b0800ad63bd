/*
 * Subclasses hold their own parameters and make one AccountApi call in executeRequest.
 */
package com.sydato.android.network;

/**
 * One blocking call on the account API; ApiRequestAsync runs it off the main thread.
 */
public abstract class ApiRequest<T> {

    protected abstract T executeRequest(AccountApi api);
}
