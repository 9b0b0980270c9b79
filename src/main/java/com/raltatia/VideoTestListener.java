/*
 * Callbacks for a video test's lifecycle: start, loading, playing, buffering start and end,
 * seeking, elapsed progress, status, results, completion, and non-null error text.
 */
package com.raltatia;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementStatus;

public interface VideoTestListener {
  void onStatus(VideoMeasurementStatus status);

  void onResult(VideoMeasurementResult metrics);

  void onCompleted();

  void onBufferingEnded();

  void onBufferingStarted();

  void onPlaying();

  void onProgress(long timeElapsed);

  void onStarted(String url);

  void onSeeking();

  void onError(@NonNull String error);

  void onLoading();
}
