/*
 * Sleeps without throwing; an interrupt ends the sleep early and restores the interrupt flag.
 */
package com.raltatia;

public class ThreadUtils {

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException exception) {
      Thread.currentThread().interrupt();
    }
  }

}
