/*
 * Holds lookup tables that turn an enum constant's ordinal into a small 1-based case number for
 * switching on DataInterface, DataDirection or DataUnit. Each array is sized to its enum's
 * values().length and is filled once in the static initializer. Slots for constants not listed
 * stay 0.
 */
package com.raltatia;

import com.raltatia.sdk.data.signal.usage.DataDirection;
import com.raltatia.sdk.data.signal.usage.DataInterface;
import com.raltatia.sdk.data.signal.usage.DataUnit;

/*
 * Switch tables mapping data usage enum ordinals to case numbers
 */
public final class DataUsageMappings {
    /**
     * Table 0 maps CELL to 1 and WIFI to 2. For example, indexing it with
     * DataInterface.WIFI.ordinal() yields 2.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DataInterface.values().length];
    /**
     * Tables 1 and 2 both map DataDirection (TX 1, RX 2), and tables 3 through 6 all map DataUnit
     * (BYTES 1, PACKETS 2, DROPPED 3).
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        $EnumSwitchMapping$0[DataInterface.CELL.ordinal()] = 1;
        $EnumSwitchMapping$0[DataInterface.WIFI.ordinal()] = 2;
        // Each table is allocated just before it is filled, so every final field is assigned
        // exactly once inside this block.
        $EnumSwitchMapping$1 = new int[DataDirection.values().length];
        // Constants are held in locals so each is fetched once and reused across the repeated
        // tables below.
        DataDirection tx = DataDirection.TX;
        $EnumSwitchMapping$1[tx.ordinal()] = 1;
        DataDirection rx = DataDirection.RX;
        $EnumSwitchMapping$1[rx.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[DataDirection.values().length];
        $EnumSwitchMapping$2[tx.ordinal()] = 1;
        $EnumSwitchMapping$2[rx.ordinal()] = 2;
        // The four DataUnit tables are identical, so any change to unit numbering must be applied
        // to all of them.
        $EnumSwitchMapping$3 = new int[DataUnit.values().length];
        DataUnit bytes = DataUnit.BYTES;
        $EnumSwitchMapping$3[bytes.ordinal()] = 1;
        DataUnit packets = DataUnit.PACKETS;
        $EnumSwitchMapping$3[packets.ordinal()] = 2;
        DataUnit dropped = DataUnit.DROPPED;
        $EnumSwitchMapping$3[dropped.ordinal()] = 3;
        $EnumSwitchMapping$4 = new int[DataUnit.values().length];
        $EnumSwitchMapping$4[bytes.ordinal()] = 1;
        $EnumSwitchMapping$4[packets.ordinal()] = 2;
        $EnumSwitchMapping$4[dropped.ordinal()] = 3;
        $EnumSwitchMapping$5 = new int[DataUnit.values().length];
        $EnumSwitchMapping$5[bytes.ordinal()] = 1;
        $EnumSwitchMapping$5[packets.ordinal()] = 2;
        $EnumSwitchMapping$5[dropped.ordinal()] = 3;
        $EnumSwitchMapping$6 = new int[DataUnit.values().length];
        $EnumSwitchMapping$6[bytes.ordinal()] = 1;
        $EnumSwitchMapping$6[packets.ordinal()] = 2;
        $EnumSwitchMapping$6[dropped.ordinal()] = 3;
    }
}
