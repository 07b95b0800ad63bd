/*
 * The callback that ConnectivityMonitor implementations invoke when a network is connected.
 */
package com.sydato.network;

public interface ConnectivityListener {
    void onConnected();
}
