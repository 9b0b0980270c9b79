package com.raltatia;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs a sampling step at a fixed period while a test runs; stop() ends it. */
public class Sampler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    public synchronized void start(Runnable step, long periodMs) {
        stop();
        future = executor.scheduleAtFixedRate(step, 0L, periodMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
