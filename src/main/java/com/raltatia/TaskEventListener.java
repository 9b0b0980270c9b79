/*
 * Declares the events reported about a ScheduledTask: start, completion with a JobResult, per-job
 * progress and results carrying a manual-execution flag, errors as message strings, and stop.
 * Every event names its task, and the job-level events also name the job.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only dispatchJobResult accepts a null JobResult; every other argument must be non-null.
 */
public interface TaskEventListener {

    void dispatchTaskStart (@NotNull String taskName, @NotNull ScheduledTask task);

    void dispatchTaskComplete (@NotNull String taskName, @NotNull ScheduledTask task, @NotNull JobResult jobResult);

    void dispatchJobProgress (@NotNull String taskName, @NotNull String jobName, @NotNull JobResult jobResult, boolean isManualExecution);

    void onTaskError (@NotNull String taskName, @NotNull String jobName, @NotNull ScheduledTask task, @NotNull String error);

    void stopTask (@NotNull String taskName, @NotNull ScheduledTask task);

    void dispatchJobResult (@NotNull String taskName, @NotNull String jobName, @Nullable JobResult jobResult, boolean isManualExecution);
}
