/*
 * Arms the player's loading timeout as a CountDownTimer that counts down from loadingTimeLeft with
 * one-second ticks and is stored in player.loadingTimer.
 */
package com.raltatia;

import android.os.CountDownTimer;

/**
 * Starts loading timeout timer
 */
public class LoadingTimeoutStarter implements Runnable {

  public final VideoPlayer player;

  public LoadingTimeoutStarter(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    player.loadingTimer = new CountDownTimer(player.loadingTimeLeft, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Keeping the remainder lets a later run of this starter resume the countdown instead of
        // restarting it.
        player.loadingTimeLeft = millisUntilFinished;
      }

      @Override
      public void onFinish() {
        // Expiry logs TIMEOUT_LOADING_PLAYER and stops with reason code 1, which differs from the
        // buffering timeout's 2.
        player.addEvent("TIMEOUT_LOADING_PLAYER", null);
        player.stopReason = 1;
        player.stop();
        player.handleStop(1);
      }
    };
    player.loadingTimer.start();
  }
}
