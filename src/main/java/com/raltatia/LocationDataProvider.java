/*
 * Contract for a location source: start and stop it, add or remove change and alert listeners,
 * check whether each is registered, read the current LocationSample, and force a refresh.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;

public interface LocationDataProvider {
  void start();

  void addAlertListener(@NotNull DataAlertListener dataAlertListener);

  void addChangeListener(@NotNull DataChangeListener dataChangeListener);

  void stop();

  void removeAlertListener(@NotNull DataAlertListener dataAlertListener);

  void removeChangeListener(@NotNull DataChangeListener dataChangeListener);

  @NotNull LocationSample getLocation();

  boolean hasAlertListener(@NotNull DataAlertListener dataAlertListener);

  boolean hasChangeListener(@NotNull DataChangeListener dataChangeListener);

  void refresh();

  /**
   * Change listeners receive each new sample, while alert listeners get only a bare onAlert signal
   * with no data.
   */
  public interface DataChangeListener {
    void onLocationChanged(@NotNull LocationSample locationSample);
  }

  public interface DataAlertListener {
    void onAlert();
  }
}
