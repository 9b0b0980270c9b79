/*
 * Runnable that carries one data-removal request's identifying values. On run it hands all of them
 * to the processor and passes the boolean outcome to the listener.
 */
package com.raltatia;

import com.raltatia.sdk.data.rtbf.RightToBeForgottenListener;

public final class RightToBeForgottenTask implements Runnable {
  public final RightToBeForgottenProcessor processor;
  public final String userId;
  public final String deviceId;
  public final String appId;
  public final String packageName;
  public final long timestamp;
  public final String token;
  public final String apiKey;
  public final RightToBeForgottenListener listener;

  /**
   * Every value is captured at construction and the task keeps no other state, so each run repeats
   * the same request.
   */
  public RightToBeForgottenTask(RightToBeForgottenProcessor processor, String userId, String deviceId, String appId, String packageName, long timestamp,
        String token, String apiKey, RightToBeForgottenListener listener) {
    this.processor = processor;
    this.userId = userId;
    this.deviceId = deviceId;
    this.appId = appId;
    this.packageName = packageName;
    this.timestamp = timestamp;
    this.token = token;
    this.apiKey = apiKey;
    this.listener = listener;

  }

  @Override
  public final void run() {
    // process runs synchronously on the executing thread. The listener is called only after it
    // returns, and not at all if it throws.
    boolean result = processor.process(this.userId, this.deviceId, this.appId, this.packageName, this.timestamp, this.token, this.apiKey);
    listener.onResult(result);
  }
}
