package com.raltatia;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementStatus;

/**
 * Receives lifecycle, progress, result and error callbacks from a video test run.
 */
public interface VideoTestListener {
  void onStatusChanged(VideoMeasurementStatus status);

  void onResult(NetworkMetrics metrics);

  void onCompleted();

  void onStopped();

  void onPaused();

  void onResumed();

  void onProgress(long timeElapsed);

  void onEvent(String eventName);

  void onFinished();

  /**
   * The error text is never null.
   */
  void onError(@NonNull String error);

  void onTestStarted();
}
