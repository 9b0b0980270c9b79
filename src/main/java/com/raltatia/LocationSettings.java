/*
 * Immutable value holding three location flags. toString, equals and hashCode are all based on
 * those same three fields, and the no-argument constructor sets every flag to false.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocationSettings {
  public final boolean locationEnabled;
  public final boolean gpsUsable;
  public final boolean networkPresent;

  public LocationSettings(boolean locationEnabled, boolean gpsUsable, boolean networkPresent) {
    this.locationEnabled = locationEnabled;
    this.gpsUsable = gpsUsable;
    this.networkPresent = networkPresent;
  }

  public LocationSettings() {
    this(false, false, false);
  }

  @Override
  @NotNull
  public String toString() {
    return "LocationSettings(locationEnabled=" + this.locationEnabled + ", gpsUsable=" + this.gpsUsable + ", networkPresent=" + this.networkPresent + ")";
  }

  @Override
  public boolean equals(@Nullable Object other) {
    // The same instance short-circuits to true. Otherwise only another LocationSettings with all
    // three flags equal counts as a match.
    if (this != other) {
      if (other instanceof LocationSettings) {
        LocationSettings that = (LocationSettings) other;
        if (this.locationEnabled == that.locationEnabled && this.gpsUsable == that.gpsUsable && this.networkPresent == that.networkPresent) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    // Combines the flags as ((l*31)+g)*31+n, with each flag as 0 or 1. For example, true, false,
    // true gives (31+0)*31+1 = 962.
    int locationFlag = this.locationEnabled ? 1 : 0;
    int hash = locationFlag * 31;
    boolean flag = this.gpsUsable;
    hash = (hash + (flag ? 1 : 0)) * 31;
    flag = this.networkPresent;
    return hash + (flag ? 1 : 0);
  }
}
