/*
 * Reports the connectivity type of the device's active network and keeps two listener lists, one
 * for state changes and one for events. getNetworkType asks the ConnectivityManager on every call
 * and turns each failure into -1: no manager, no active or unconnected network, or a
 * SecurityException. The lists are CopyOnWriteArrayLists, so adding or removing from any thread
 * does not disturb an iteration in progress.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's current data connection, read from the ConnectivityManager.
 */
public class NetworkStateRepository implements ListenerHub {

    /**
     * Null when no manager was supplied; getNetworkType then always returns -1.
     */
    @Nullable
    private final ConnectivityManager connectivityManager;
    private final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    public NetworkStateRepository(@Nullable ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /** The ConnectivityManager type of the connected active network (e.g. TYPE_WIFI), or -1. */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public int getNetworkType() {
        if (connectivityManager == null) {
            return -1;
        }
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // An active network that is not connected, e.g. still connecting, also counts as none.
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (SecurityException e) {
            // Thrown when the app lacks ACCESS_NETWORK_STATE; it is treated as no network instead
            // of propagating.
            return -1;
        }
    }

    @Override
    public void addStateListener(@NotNull StateListener listener) {
        // addIfAbsent makes a second registration of the same listener a no-op, so the list holds
        // each listener once.
        stateListeners.addIfAbsent(listener);
    }

    @Override
    public void addEventListener(@NotNull EventListener listener) {
        eventListeners.addIfAbsent(listener);
    }

    @Override
    public void removeStateListener(@NotNull StateListener listener) {
        // Removing a listener that was never added does nothing.
        stateListeners.remove(listener);
    }

    @Override
    public void removeEventListener(@NotNull EventListener listener) {
        eventListeners.remove(listener);
    }

    public interface StateListener {
        void onNetworkStateChanged(int networkType);
    }

    public interface EventListener {
        void onNetworkEvent(int networkType);
    }
}
