/*
 * Declares a single lookup that turns an optional TelephonyManager into a non-null list of
 * CellInfo entries.
 */
package com.raltatia;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CellInfoUpdater {
    @NotNull
    List<CellInfo> getCellInfo(@Nullable TelephonyManager telephonyManager);
}
