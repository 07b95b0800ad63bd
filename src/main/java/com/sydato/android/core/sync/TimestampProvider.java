/*
 * Implemented here by SystemTimestampProvider, which reads System.currentTimeMillis.
 */
package com.sydato.android.core.sync;

/**
 * The clock the sync code stamps its records with, in milliseconds.
 */
public interface TimestampProvider {

    long getTimestamp();
}
