/*
 * Maps each of the five cell trigger types, by ordinal, to a switch case number from 1 to 5. Any
 * other constant keeps 0.
 */
package com.raltatia;

import com.raltatia.sdk.data.trigger.CellTriggerType;

public final class CellTriggerTypeMapping {
    /**
     * Sized from values(), so every ordinal is a valid index.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CellTriggerType.values().length];

    static {
        $EnumSwitchMapping$0[CellTriggerType.LTE_CELL.ordinal()] = 1;
        $EnumSwitchMapping$0[CellTriggerType.NR_CELL.ordinal()] = 2;
        $EnumSwitchMapping$0[CellTriggerType.GSM_CELL.ordinal()] = 3;
        $EnumSwitchMapping$0[CellTriggerType.CDMA_CELL.ordinal()] = 4;
        $EnumSwitchMapping$0[CellTriggerType.WCDMA_CELL.ordinal()] = 5;
    }
}
