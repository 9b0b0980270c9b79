/*
 * Reads the active network from ConnectivityManager, gated by the network-state permission, and
 * reports either its type and subtype or whether it is connected. A missing permission, a null
 * manager or no active network all give (-1, -1) from getActiveNetwork and false from isConnected.
 */
package com.raltatia;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NetworkStateProvider {

    @Nullable
    public final ConnectivityManager connectivityManager;
    @NonNull
    public final PermissionChecker permissions;

    public NetworkStateProvider(@NonNull PermissionChecker permissions,
                                @Nullable ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.permissions = permissions;
    }

    @NonNull
    public NetworkTypeInfo getActiveNetwork() {
        NetworkInfo netInfo = null;
        if (permissions.hasNetworkStatePermission()
                && connectivityManager != null) {
            netInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (netInfo == null) {
            // Returning -1 for both type and subtype marks the absence of network info, and a
            // caller cannot tell which of the three causes produced it.
            return new NetworkTypeInfo(-1, -1);
        }
        return new NetworkTypeInfo(netInfo.getType(), netInfo.getSubtype());
    }

    public boolean isConnected() {
        if (!permissions.hasNetworkStatePermission()) {
            return false;
        }
        NetworkInfo netInfo = null;
        if (permissions.hasNetworkStatePermission()
                && connectivityManager != null) {
            netInfo = connectivityManager.getActiveNetworkInfo();
        }
        return netInfo != null && netInfo.isConnected();
    }

}
