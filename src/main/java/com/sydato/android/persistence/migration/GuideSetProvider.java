/*
 * A single lookup keyed by product identifier; callers must handle a null result.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;

/**
 * Finds a downloaded guide by product identifier; null when it is not on the device.
 */
public interface GuideSetProvider {
    Guide get(String productIdentifier);
}
