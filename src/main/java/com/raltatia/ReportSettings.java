/*
 * Contract for report configuration covering the upload URL, sample rate, session id and location.
 * getLocation must be non-null, while the session id and URL may be null.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReportSettings {
  @Nullable String getUploadUrl();

  void setSampleRate(int i);

  void setLocation(@NotNull LocationSample LocationSample);

  void setSessionId(@Nullable String str);

  @Nullable String getSessionId();

  @NotNull LocationSample getLocation();
}
