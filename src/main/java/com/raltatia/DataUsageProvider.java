/*
 * Contract for reading network data usage: device-wide totals, per-uid byte, packet and dropped
 * counts, and one figure selected by interface, direction and unit.
 */
package com.raltatia;

import com.raltatia.sdk.data.signal.usage.DataDirection;
import com.raltatia.sdk.data.signal.usage.DataInterface;
import com.raltatia.sdk.data.signal.usage.DataUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataUsageProvider {
  long getTotalBytes();

  long getBytesForUid(int uid);

  /**
   * The result is nullable because a given interface, direction and unit combination may have no
   * value, so callers must handle null.
   */
  @Nullable Long getUsage(@NotNull DataInterface dataInterface, @NotNull DataDirection dataDirection, @NotNull DataUnit dataUnit);

  long getTotalPackets();

  long getPacketsForUid(int uid);

  long getDroppedForUid(int uid);
}
