/*
 * Lookup table that gives each listed ExecutionType constant a 1-based case number by ordinal,
 * filled once when the class is initialized.
 */
package com.raltatia;

import com.raltatia.sdk.data.task.ExecutionType;

/*
 * Switch table mapping ExecutionType ordinals to case numbers
 */
public final class ExecutionTypeMapping {
    /**
     * The array is sized to the enum's length. The thirteen listed constants get distinct numbers
     * 1 to 13, and any other constant's slot stays 0. For example, indexing with
     * SET_CONSENT.ordinal() yields 7.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ExecutionType.values().length];

    static {
        // Case numbers are independent of ordinal values, so a new constant needs its own entry
        // here or it maps to 0.
        $EnumSwitchMapping$0[ExecutionType.INITIALISE_SDK.ordinal()] = 1;
        $EnumSwitchMapping$0[ExecutionType.INITIALISE_TASKS.ordinal()] = 2;
        $EnumSwitchMapping$0[ExecutionType.START_MONITORING.ordinal()] = 3;
        $EnumSwitchMapping$0[ExecutionType.STOP_MONITORING.ordinal()] = 4;
        $EnumSwitchMapping$0[ExecutionType.SCHEDULE_TASK.ordinal()] = 5;
        $EnumSwitchMapping$0[ExecutionType.RESCHEDULE_TASKS.ordinal()] = 6;
        $EnumSwitchMapping$0[ExecutionType.SET_CONSENT.ordinal()] = 7;
        $EnumSwitchMapping$0[ExecutionType.ENABLE_SDK.ordinal()] = 8;
        $EnumSwitchMapping$0[ExecutionType.DISABLE_SDK.ordinal()] = 9;
        $EnumSwitchMapping$0[ExecutionType.SET_APP_VISIBLE.ordinal()] = 10;
        $EnumSwitchMapping$0[ExecutionType.POKE_SDK_AFTER_UPGRADE.ordinal()] = 11;
        $EnumSwitchMapping$0[ExecutionType.SDK_TASK_CONFIG.ordinal()] = 12;
        $EnumSwitchMapping$0[ExecutionType.STOP_TASK.ordinal()] = 13;
    }
}
