package com.raltatia;

import android.os.Looper;

public final class LooperTaskRunner implements Runnable {

  public final FourthMenuClickListener owner;
  public final Task task;
  public final FourthMenuClickListener.Callback callback;

  public LooperTaskRunner(FourthMenuClickListener owner, Task task, FourthMenuClickListener.Callback callback) {
    this.owner = owner;
    this.task = task;
    this.callback = callback;

  }

  @Override
  public final void run() {

    // Throws NullPointerException here if task is null.
    this.task.getClass();
    // Prepares a looper only when this thread has none, since preparing twice throws.
    if (Looper.myLooper() == null) {
      Looper.prepare();
    }

    this.task.run();
    // Runs only if the task returns normally.
    owner.complete(callback);
  }
}
