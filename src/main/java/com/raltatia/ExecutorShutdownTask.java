package com.raltatia;

import android.os.Looper;

public class ExecutorShutdownTask implements Runnable {
  public final DatagramReader reader;

  public ExecutorShutdownTask(DatagramReader reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    Thread.currentThread().getId();
    Looper.myLooper();
    Looper.getMainLooper();

    // Notifies completion first, then interrupts running tasks with shutdownNow, and closes the
    // channel last.
    this.reader.notifyFinished();
    this.reader.executor.shutdownNow();
    this.reader.closeChannel();
  }
}
