/*
 * Ends a DatagramReader's work in a fixed order: it signals completion, interrupts the executor
 * with shutdownNow, and then closes the channel.
 */
package com.raltatia;

public class ExecutorShutdownTask implements Runnable {
  public final DatagramReader reader;

  public ExecutorShutdownTask(DatagramReader reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    this.reader.notifyFinished();
    this.reader.executor.shutdownNow();
    this.reader.closeChannel();
  }
}
