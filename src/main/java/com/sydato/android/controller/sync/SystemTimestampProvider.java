/*
 * Supplies the sync clock from the device's wall-clock time, in milliseconds since the epoch.
 */
package com.sydato.android.controller.sync;

import com.sydato.android.core.sync.TimestampProvider;

public class SystemTimestampProvider implements TimestampProvider {

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
