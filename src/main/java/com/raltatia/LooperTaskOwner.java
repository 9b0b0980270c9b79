package com.raltatia;

/**
 * Owner of a task that a LooperTaskRunner runs on a thread with a looper: once the task has run,
 * complete hands the completion to the task's callback.
 */
public class LooperTaskOwner {
    public interface Callback {
        void onComplete();
    }

    public void complete(Callback callback) {
        callback.onComplete();
    }
}
