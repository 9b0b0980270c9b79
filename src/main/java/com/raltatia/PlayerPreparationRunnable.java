package com.raltatia;

/**
 * Builds the test's player on the handler thread it runs on.
 */
public class PlayerPreparationRunnable implements Runnable {

  public final VideoPlayer player;

  public PlayerPreparationRunnable(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    player.preparePlayer();
  }
}
