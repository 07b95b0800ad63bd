/*
 * Reports the current connectivity and keeps listeners that want to hear when the device is
 * connected.
 */
package com.sydato.network;

public interface ConnectivityMonitor {
    boolean isConnected();

    void addListener(ConnectivityListener listener);

    void removeListener(ConnectivityListener listener);
}
