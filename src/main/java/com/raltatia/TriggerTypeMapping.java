/*
 * Builds one lookup table that turns the ordinal of each of 54 TriggerType constants into a switch
 * case number from 1 to 54. Because the lookup is by ordinal, reordering TriggerType does not
 * change which case a constant reaches. Constants that are not assigned keep 0.
 */
package com.raltatia;

import com.raltatia.sdk.data.trigger.TriggerType;

public final class TriggerTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TriggerType.values().length];

    static {
        // App lifecycle is 1. Cellular connect and disconnect take 2 and 3, and Wi-Fi events take
        // 4 to 7.
        $EnumSwitchMapping$0[TriggerType.APP_LIFECYCLE.ordinal()] = 1;
        $EnumSwitchMapping$0[TriggerType.CELLULAR_CONNECTED.ordinal()] = 2;
        $EnumSwitchMapping$0[TriggerType.CELLULAR_DISCONNECTED.ordinal()] = 3;
        $EnumSwitchMapping$0[TriggerType.WIFI_CONNECTED.ordinal()] = 4;
        $EnumSwitchMapping$0[TriggerType.WIFI_DISCONNECTED.ordinal()] = 5;
        $EnumSwitchMapping$0[TriggerType.WIFI_ON.ordinal()] = 6;
        $EnumSwitchMapping$0[TriggerType.WIFI_OFF.ordinal()] = 7;
        // Power, boot and shutdown, battery and screen events take 8 to 15.
        $EnumSwitchMapping$0[TriggerType.POWER_CONNECTED.ordinal()] = 8;
        $EnumSwitchMapping$0[TriggerType.POWER_DISCONNECTED.ordinal()] = 9;
        $EnumSwitchMapping$0[TriggerType.DEVICE_BOOT.ordinal()] = 10;
        $EnumSwitchMapping$0[TriggerType.DEVICE_SHUTDOWN.ordinal()] = 11;
        $EnumSwitchMapping$0[TriggerType.BATTERY_LOW.ordinal()] = 12;
        $EnumSwitchMapping$0[TriggerType.BATTERY_OK.ordinal()] = 13;
        $EnumSwitchMapping$0[TriggerType.SCREEN_ON.ordinal()] = 14;
        $EnumSwitchMapping$0[TriggerType.SCREEN_OFF.ordinal()] = 15;
        // Call states take 16 to 23, each as an on/not-on pair.
        $EnumSwitchMapping$0[TriggerType.ON_CALL.ordinal()] = 16;
        $EnumSwitchMapping$0[TriggerType.NOT_ON_CALL.ordinal()] = 17;
        $EnumSwitchMapping$0[TriggerType.AUDIO_ON_CALL.ordinal()] = 18;
        $EnumSwitchMapping$0[TriggerType.AUDIO_NOT_ON_CALL.ordinal()] = 19;
        $EnumSwitchMapping$0[TriggerType.AUDIO_ON_TELEPHONY_CALL.ordinal()] = 20;
        $EnumSwitchMapping$0[TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL.ordinal()] = 21;
        $EnumSwitchMapping$0[TriggerType.AUDIO_ON_VOIP_CALL.ordinal()] = 22;
        $EnumSwitchMapping$0[TriggerType.AUDIO_NOT_ON_VOIP_CALL.ordinal()] = 23;
        // Location events take 24 to 29.
        $EnumSwitchMapping$0[TriggerType.LOCATION_HAS_IMPROVED.ordinal()] = 24;
        $EnumSwitchMapping$0[TriggerType.LOCATION_EXPIRED.ordinal()] = 25;
        $EnumSwitchMapping$0[TriggerType.LOCATION_ENABLED_MANDATORY.ordinal()] = 26;
        $EnumSwitchMapping$0[TriggerType.LOCATION_ENABLED_OPTIONAL.ordinal()] = 27;
        $EnumSwitchMapping$0[TriggerType.LOCATION_DISABLED_MANDATORY.ordinal()] = 28;
        $EnumSwitchMapping$0[TriggerType.LOCATION_DISABLED_OPTIONAL.ordinal()] = 29;
        // Foreground and background are 30 and 31, and the app bucket states take 32 to 36.
        $EnumSwitchMapping$0[TriggerType.APP_FOREGROUND.ordinal()] = 30;
        $EnumSwitchMapping$0[TriggerType.APP_BACKGROUND.ordinal()] = 31;
        $EnumSwitchMapping$0[TriggerType.APP_BUCKET_ACTIVE.ordinal()] = 32;
        $EnumSwitchMapping$0[TriggerType.APP_BUCKET_WORKING_SET.ordinal()] = 33;
        $EnumSwitchMapping$0[TriggerType.APP_BUCKET_FREQUENT.ordinal()] = 34;
        $EnumSwitchMapping$0[TriggerType.APP_BUCKET_RARE.ordinal()] = 35;
        $EnumSwitchMapping$0[TriggerType.APP_BUCKET_RESTRICTED.ordinal()] = 36;
        // Network generation events take 37 to 49.
        $EnumSwitchMapping$0[TriggerType.TWO_G_CONNECTED.ordinal()] = 37;
        $EnumSwitchMapping$0[TriggerType.TWO_G_DISCONNECTED.ordinal()] = 38;
        $EnumSwitchMapping$0[TriggerType.THREE_G_CONNECTED.ordinal()] = 39;
        $EnumSwitchMapping$0[TriggerType.THREE_G_DISCONNECTED.ordinal()] = 40;
        $EnumSwitchMapping$0[TriggerType.FOUR_G_CONNECTED.ordinal()] = 41;
        $EnumSwitchMapping$0[TriggerType.FOUR_G_DISCONNECTED.ordinal()] = 42;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_CONNECTED.ordinal()] = 43;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_DISCONNECTED.ordinal()] = 44;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_AVAILABLE.ordinal()] = 45;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_MMWAVE_ENABLED.ordinal()] = 46;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_MMWAVE_DISABLED.ordinal()] = 47;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_STANDALONE_CONNECTED.ordinal()] = 48;
        $EnumSwitchMapping$0[TriggerType.FIVE_G_STANDALONE_DISCONNECTED.ordinal()] = 49;
        // The five cell triggers come last, in a different order from CellTriggerTypeMapping:
        // CDMA_CELL is 50 here, while CellTriggerType.CDMA_CELL is 4 there. Each table's numbers
        // belong to that table alone.
        $EnumSwitchMapping$0[TriggerType.CDMA_CELL.ordinal()] = 50;
        $EnumSwitchMapping$0[TriggerType.WCDMA_CELL.ordinal()] = 51;
        $EnumSwitchMapping$0[TriggerType.GSM_CELL.ordinal()] = 52;
        $EnumSwitchMapping$0[TriggerType.NR_CELL.ordinal()] = 53;
        $EnumSwitchMapping$0[TriggerType.LTE_CELL.ordinal()] = 54;
    }
}
