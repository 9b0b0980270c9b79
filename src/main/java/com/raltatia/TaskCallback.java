package com.raltatia;

public interface TaskCallback {
    /**
     * Called with a task's elapsed time as a single long value.
     */
    void onElapsedTime(long elapsedTime);

}
