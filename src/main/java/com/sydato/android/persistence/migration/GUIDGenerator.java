/*
 * One method that returns a new id string on each call.
 */
package com.sydato.android.persistence.migration;

/**
 * Makes the globally unique ids that identify rows created on this device when they are synced.
 */
public interface GUIDGenerator {
    String generate();
}
