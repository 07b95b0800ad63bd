/*
 * Reports whether a network is active through the system ConnectivityManager. It tells listeners
 * each time a connectivity broadcast arrives while a network is connected. The broadcast receiver
 * is registered only while at least one listener is held: the first addListener registers it, and
 * removing the last listener unregisters it.
 */
package com.sydato.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity from the system's ConnectivityManager; listeners hear of each change to connected.
 */
public class AndroidNetwork implements ConnectivityMonitor {
    private final Context context;
    private final List<ConnectivityListener> listeners = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast for a lost connection is ignored, so listeners hear only of connected
            // states, possibly several in a row.
            if (isConnected()) {
                // A listener may remove itself while it is told.
                for (ConnectivityListener listener : new ArrayList<>(listeners)) {
                    listener.onConnected();
                }
            }
        }
    };

    public AndroidNetwork(Context context) {
        // The application context is kept, so holding it does not keep an activity alive and the
        // receiver is not tied to one.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void addListener(ConnectivityListener listener) {
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(ConnectivityListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }
}
