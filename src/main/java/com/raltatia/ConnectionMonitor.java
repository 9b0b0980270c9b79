/*
 * Keeps a ConnectionChangeListener told of the active network while a video test runs. start()
 * reports the current network at once, then registers a default-network callback. Its onAvailable
 * and onLost ignore the Network they receive and re-read the active network from the
 * NetworkStateProvider, leaving the listener to drop repeats. stop() removes that registration.
 */
package com.raltatia;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Watches the default network while a video test runs and tells the listener the active
 * network's type at start and at every change.
 */
public class ConnectionMonitor {
    public final NetworkStateProvider connectivityRepository;
    public final ConnectionChangeListener listener;
    public ConnectivityManager.NetworkCallback callback;

    public ConnectionMonitor(NetworkStateProvider connectivityRepository, ConnectionChangeListener listener) {
        this.connectivityRepository = connectivityRepository;
        this.listener = listener;
    }

    public void start() {
        listener.onConnectionChanged(connectivityRepository.getActiveNetwork());
        ConnectivityManager cm = connectivityRepository.connectivityManager;
        // Without a ConnectivityManager only the first report is made and callback stays null,
        // which stop() checks before unregistering.
        if (cm == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onConnectionChanged(connectivityRepository.getActiveNetwork());
            }

            @Override
            public void onLost(Network network) {
                listener.onConnectionChanged(connectivityRepository.getActiveNetwork());
            }
        };
        cm.registerDefaultNetworkCallback(callback);
    }

    public void stop() {
        ConnectivityManager cm = connectivityRepository.connectivityManager;
        if (cm != null && callback != null) {
            cm.unregisterNetworkCallback(callback);
            callback = null;
        }
    }
}
