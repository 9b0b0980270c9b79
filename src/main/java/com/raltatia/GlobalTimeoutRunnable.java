/*
 * Starts a countdown over the player's globalTimeoutMs. When it runs out, the player logs a
 * TIMEOUT_GLOBAL event and is stopped.
 */
package com.raltatia;

import android.os.CountDownTimer;

/**
 * Starts the global timeout timer: the whole test ends after globalTimeoutMs.
 */
public class GlobalTimeoutRunnable implements Runnable {

  public final VideoPlayer player;

  public GlobalTimeoutRunnable(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    // Ticks every second but does nothing on them; only onFinish acts. The timer is stored on the
    // player.
    player.globalTimer = new CountDownTimer(player.globalTimeoutMs, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        player.addEvent("TIMEOUT_GLOBAL", null);
        // The same code, 3, is both stored as the stop reason and passed to handleStop.
        player.stopReason = 3;
        player.stop();
        player.handleStop(3);
      }
    };
    player.globalTimer.start();
  }
}
