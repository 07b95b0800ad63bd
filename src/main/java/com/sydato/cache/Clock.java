/*
 * Supplies the current time as a long from an injectable source.
 */
package com.sydato.cache;

public interface Clock {
    long currentTime();
}
