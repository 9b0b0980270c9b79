package com.raltatia;

/** Schedules requests to run later (DeferredCallback); its listener hears of each one that failed. */
public interface RequestScheduler {
    interface Listener {
        void onRequestFailed();
    }
}
