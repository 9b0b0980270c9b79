/*
 * Builds one lookup table indexed by DatabaseVersions ordinal, where V2 through V12 map to 1
 * through 11 in order, so V5 reads 4. Any DatabaseVersions constant not listed keeps the default
 * int 0. The table is sized by values().length, so every ordinal is in range, and it is filled
 * once when the class is initialized.
 */
package com.raltatia;

import com.raltatia.sdk.data.database.upgrade.DatabaseVersions;

public final class DatabaseVersionMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[DatabaseVersions.values().length];

    static {
        $EnumSwitchMapping$0[DatabaseVersions.V2.ordinal()] = 1;
        $EnumSwitchMapping$0[DatabaseVersions.V3.ordinal()] = 2;
        $EnumSwitchMapping$0[DatabaseVersions.V4.ordinal()] = 3;
        $EnumSwitchMapping$0[DatabaseVersions.V5.ordinal()] = 4;
        $EnumSwitchMapping$0[DatabaseVersions.V6.ordinal()] = 5;
        $EnumSwitchMapping$0[DatabaseVersions.V7.ordinal()] = 6;
        $EnumSwitchMapping$0[DatabaseVersions.V8.ordinal()] = 7;
        $EnumSwitchMapping$0[DatabaseVersions.V9.ordinal()] = 8;
        $EnumSwitchMapping$0[DatabaseVersions.V10.ordinal()] = 9;
        $EnumSwitchMapping$0[DatabaseVersions.V11.ordinal()] = 10;
        $EnumSwitchMapping$0[DatabaseVersions.V12.ordinal()] = 11;
    }
}
