/*
 * Callbacks for the lifecycle of a named job: start, progress, result, error and plain log events.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventSink {

    final class EventSinkDefaults {
        /**
         * Default-argument helper: it ignores the given result, mask and marker and always reports
         * a null result.
         */
        public static void onJobResult$default(EventSink eventSink, String jobName, JobResult jobResult, int mask, Object marker) {
            eventSink.onJobResult(jobName, null);
        }
    }

    void logEvent(@NotNull String jobName);

    void onJobResult(@NotNull String jobName, @Nullable JobResult jobResult);

    void onStart(@NotNull String jobName);

    void onJobProgress(@NotNull String jobName, @NotNull JobResult jobResult);

    void onJobError(@NotNull String jobName, @NotNull String error);
}
