/*
 * Builds three identical ordinal-to-case tables for NetworkEvent. Cellular connected maps to 1,
 * Wi-Fi connected to 2 and Wi-Fi on/off to 3, and any other constant keeps 0.
 */
package com.raltatia;

import com.raltatia.sdk.domain.network.NetworkEvent;

public final class NetworkEventMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[NetworkEvent.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        NetworkEvent cellularConnected = NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED;
        $EnumSwitchMapping$0[cellularConnected.ordinal()] = 1;
        NetworkEvent wifiConnected = NetworkEvent.WIFI_CONNECTED_STATE_UPDATED;
        $EnumSwitchMapping$0[wifiConnected.ordinal()] = 2;
        NetworkEvent wifiOnOff = NetworkEvent.WIFI_ON_OFF;
        $EnumSwitchMapping$0[wifiOnOff.ordinal()] = 3;
        // Each later table is allocated here and given the same three numbers from the same
        // locals, so the three tables agree slot for slot.
        $EnumSwitchMapping$1 = new int[NetworkEvent.values().length];
        $EnumSwitchMapping$1[cellularConnected.ordinal()] = 1;
        $EnumSwitchMapping$1[wifiConnected.ordinal()] = 2;
        $EnumSwitchMapping$1[wifiOnOff.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[NetworkEvent.values().length];
        $EnumSwitchMapping$2[cellularConnected.ordinal()] = 1;
        $EnumSwitchMapping$2[wifiConnected.ordinal()] = 2;
        $EnumSwitchMapping$2[wifiOnOff.ordinal()] = 3;
    }
}
