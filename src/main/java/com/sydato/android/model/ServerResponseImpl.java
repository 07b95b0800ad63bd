package com.sydato.android.model;

/**
 * Response of an account API call that carries no data the app reads; subclasses add their data.
 */
public class ServerResponseImpl {
}
