/*
 * Arms the player's buffering timeout as a CountDownTimer that counts down from bufferingTimeLeft
 * with one-second ticks and is stored in player.bufferingTimer.
 */
package com.raltatia;

import android.os.CountDownTimer;

/**
 * Starts buffering timeout timer
 */
public class BufferingTimeoutStarter implements Runnable {

  public final VideoPlayer player;

  public BufferingTimeoutStarter(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    player.bufferingTimer = new CountDownTimer(player.bufferingTimeLeft, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Because run() starts from bufferingTimeLeft, saving the remainder here lets a later run
        // resume the countdown instead of starting over.
        player.bufferingTimeLeft = millisUntilFinished;
      }

      @Override
      public void onFinish() {
        // On expiry it logs TIMEOUT_BUFFERING, then sets stop reason code 2 before calling stop()
        // and also passes 2 to handleStop.
        player.addEvent("TIMEOUT_BUFFERING", null);
        player.stopReason = 2;
        player.stop();
        player.handleStop(2);
      }
    };
    player.bufferingTimer.start();
  }
}
