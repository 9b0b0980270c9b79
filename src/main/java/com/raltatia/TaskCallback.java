package com.raltatia;

public interface TaskCallback {
    /**
     * Called with the id of a task once it has finished.
     */
    void onTaskFinished(long taskId);

}
