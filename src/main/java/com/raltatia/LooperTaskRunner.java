/*
 * Runs a Task on the current thread, preparing a Looper first if the thread lacks one, and then
 * reports completion to the owner with the callback.
 */
package com.raltatia;

import android.os.Looper;

public final class LooperTaskRunner implements Runnable {

  public final LooperTaskOwner owner;
  public final Task task;
  public final LooperTaskOwner.Callback callback;

  public LooperTaskRunner(LooperTaskOwner owner, Task task, LooperTaskOwner.Callback callback) {
    this.owner = owner;
    this.task = task;
    this.callback = callback;

  }

  @Override
  public final void run() {

    // Calling getClass() here only forces an early NullPointerException when task is null.
    this.task.getClass();
    // Looper.prepare throws if a thread already has a Looper, which is why it is called only when
    // myLooper() is null.
    if (Looper.myLooper() == null) {
      Looper.prepare();
    }

    this.task.run();
    owner.complete(callback);
  }
}
