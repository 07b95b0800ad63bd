/*
 * Lets a caller pull the value currently entered in a widget whenever it needs it.
 */
package com.sydato.android.admin.sessions.util;

/**
 * A widget that gives the value the user entered.
 */
public interface Provider<T> {
    T getData();
}
