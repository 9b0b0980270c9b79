/*
 * Test EventSink that collects what a job reports so tests can read it after run returns; start
 * and log events are ignored.
 */
package com.raltatia;

import java.util.ArrayList;
import java.util.List;

/** Test EventSink: keeps the final results, the progress results and the errors a job reports. */
final class RecordingSink implements EventSink {
    final List<JobResult> results = new ArrayList<>();
    final List<JobResult> progress = new ArrayList<>();
    final List<String> errors = new ArrayList<>();

    @Override
    public void logEvent(String jobName) {
    }

    @Override
    public void onJobResult(String jobName, JobResult result) {
        // A null result is skipped, so results holds only real results.
        if (result != null) {
            results.add(result);
        }
    }

    @Override
    public void onStart(String jobName) {
    }

    /**
     * Synchronized so progress reported from several threads is added to the list one call at a
     * time.
     */
    @Override
    public synchronized void onJobProgress(String jobName, JobResult result) {
        progress.add(result);
    }

    @Override
    public void onJobError(String jobName, String error) {
        errors.add(error);
    }
}
