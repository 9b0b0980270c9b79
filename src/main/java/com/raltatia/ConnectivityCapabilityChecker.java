/*
 * Answers questions about the device's current network by reading NetworkCapabilities from
 * ConnectivityManager. Every capability or transport query goes through hasCapabilityIfSupported
 * or hasTransportIfSupported. These return null when the running API level is below the level
 * given for that flag, and otherwise ask getActiveCapabilities and return null when it yields
 * nothing. getActiveCapabilities itself returns null unless the permission check passes and a
 * ConnectivityManager was supplied. The two bandwidth queries skip the API gate and read straight
 * from the same capabilities, so every answer is true or false (or a number), or null meaning
 * unknown.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Permission and API lint warnings are silenced. The runtime guards are
 * permissionChecker.hasPermission() and the SDK_INT checks below.
 */
@SuppressLint({"MissingPermission", "NewApi"})
public class ConnectivityCapabilityChecker implements NetworkCapability {
    // May be null; getActiveCapabilities then returns null, so every query reports unknown.
    public final ConnectivityManager connectivityManager;
    // Gates all capability reads: when hasPermission() is false, getActiveCapabilities returns
    // null before touching connectivityManager.
    public final PermissionChecker permissionChecker;
    // Never read for its value in this class; it is only passed to Objects.requireNonNull, so it
    // must be non-null for the queries to work.
    public final ClockProvider clockProvider;

    public ConnectivityCapabilityChecker(ConnectivityManager connectivityManager, PermissionChecker permissionChecker, ClockProvider clockProvider) {
        this.connectivityManager = connectivityManager;
        this.permissionChecker = permissionChecker;
        this.clockProvider = clockProvider;
    }

    // Chooses the network whose capabilities are read. On API 21 and 22 it returns the
    // capabilities of the first network whose NetworkInfo reports connected. On API 23 and above
    // it asks for the active network directly. Below API 21 neither branch runs, and the result is
    // null.
    public final NetworkCapabilities getActiveCapabilities() {
        if (permissionChecker.hasPermission() && connectivityManager != null) {
            // Fails fast with NullPointerException if clockProvider was not supplied, even though its
            // value is not read here.
            Objects.requireNonNull(clockProvider);
            int apiLevel = Build.VERSION.SDK_INT;
            // API 21 and 22 have no getActiveNetwork(), so the first connected network is used
            if (apiLevel == Build.VERSION_CODES.LOLLIPOP || apiLevel == Build.VERSION_CODES.LOLLIPOP_MR1) {
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && info.isConnected()) {
                        return connectivityManager.getNetworkCapabilities(network);
                    }
                }
            }
            // On API 21 and 22 this is reached only when no network was connected, and the check
            // is false there, so the method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            }
        }
        return null;
    }


    @Override
    public Boolean hasIaCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_IA);
    }

    @Override
    public Boolean hasEimsCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_EIMS);
    }

    // Unlike the flag queries, this has no API-level gate; it returns null only when no
    // capabilities are available.
    @Override
    public Integer downstreamBandwidthKbps() {
        NetworkCapabilities caps = getActiveCapabilities();
        return caps != null ? caps.getLinkDownstreamBandwidthKbps() : null;
    }

    @Override
    public Integer upstreamBandwidthKbps() {
        NetworkCapabilities caps = getActiveCapabilities();
        return caps != null ? caps.getLinkUpstreamBandwidthKbps() : null;
    }
    // Shared path for capability flags. For example, hasNotRoamingCapability passes P (28). On an
    // API 26 device, 26 < 28, so it returns null without reading capabilities. On API 30 it
    // returns caps.hasCapability(NET_CAPABILITY_NOT_ROAMING), or null if getActiveCapabilities
    // gave null.
    @Nullable
    public Boolean hasCapabilityIfSupported(int api, int capability) {
        // Throws if clockProvider is null, before the API level check.
        Objects.requireNonNull(clockProvider);
        if (Build.VERSION.SDK_INT < api) {
            return null;
        }
        NetworkCapabilities caps = getActiveCapabilities();
        return caps != null ? caps.hasCapability(capability) : null;
    }

    // Same gate as hasCapabilityIfSupported, but it tests a transport type instead of a capability
    // flag.
    @Nullable
    public Boolean hasTransportIfSupported(int api, int transportType) {
        Objects.requireNonNull(clockProvider);
        if (Build.VERSION.SDK_INT < api) {
            return null;
        }
        NetworkCapabilities caps = getActiveCapabilities();
        return caps != null ? caps.hasTransport(transportType) : null;
    }

    @Override
    public Boolean hasRcsCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_RCS);
    }

    @Override
    public Boolean hasCellularTransport() {
        return hasTransportIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    @Override
    public Boolean hasForegroundCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
    }

    @Override
    public Boolean hasNotMeteredCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    @Override
    public Boolean hasNotRestrictedCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
    }

    @Override
    public Boolean hasInternetCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @Override
    public Boolean hasSuplCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_SUPL);
    }

    @Override
    public Boolean hasXcapCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_XCAP);
    }

    @Override
    public Boolean hasValidatedCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @Override
    public Boolean hasCbsCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_CBS);
    }

    @Override
    public Boolean hasMmsCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_MMS);
    }

    @Override
    public Boolean hasBluetoothTransport() {
        return hasTransportIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    @Override
    public Boolean hasTrustedCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_TRUSTED);
    }

    @Override
    public Boolean hasWifiP2pCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_WIFI_P2P);
    }

    @Override
    public Boolean hasCaptivePortalCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }

    @Override
    public Boolean hasVpnTransport() {
        return hasTransportIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.TRANSPORT_VPN);
    }

    @Override
    public Boolean hasNotRoamingCapability() {
        // Gated at P rather than M, so devices on API 23 to 27 get null here.
        return hasCapabilityIfSupported(Build.VERSION_CODES.P, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
    }

    @Override
    public Boolean hasFotaCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_FOTA);
    }

    @Override
    public Boolean hasDunCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_DUN);
    }

    @Override
    public Boolean hasWifiAwareTransport() {
        // Needs O (26); older devices get null.
        return hasTransportIfSupported(Build.VERSION_CODES.O, NetworkCapabilities.TRANSPORT_WIFI_AWARE);
    }

    @Override
    public Boolean hasLowpanTransport() {
        // Needs O_MR1 (27); older devices get null.
        return hasTransportIfSupported(Build.VERSION_CODES.O_MR1, NetworkCapabilities.TRANSPORT_LOWPAN);
    }

    @Override
    public Boolean hasNotVpnCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    }

    @Override
    public Boolean hasImsCapability() {
        return hasCapabilityIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.NET_CAPABILITY_IMS);
    }

    @Override
    public Boolean hasWifiTransport() {
        return hasTransportIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.TRANSPORT_WIFI);
    }

    @Override
    public Boolean hasNotSuspendedCapability() {
        // Gated at P, like the not-roaming check.
        return hasCapabilityIfSupported(Build.VERSION_CODES.P, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
    }

    @Override
    public Boolean hasHeadUnitCapability() {
        // Needs S (31); every earlier device gets null.
        return hasCapabilityIfSupported(Build.VERSION_CODES.S, NetworkCapabilities.NET_CAPABILITY_HEAD_UNIT);
    }

    @Override
    public Boolean hasEthernetTransport() {
        return hasTransportIfSupported(Build.VERSION_CODES.M, NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    @Override
    public Boolean hasNotCongestedCapability() {
        // Gated at P, like the not-roaming check.
        return hasCapabilityIfSupported(Build.VERSION_CODES.P, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED);
    }

    @Override
    public Boolean hasEnterpriseCapability() {
        // Needs S (31), like the head-unit check.
        return hasCapabilityIfSupported(Build.VERSION_CODES.S, NetworkCapabilities.NET_CAPABILITY_ENTERPRISE);
    }
}
