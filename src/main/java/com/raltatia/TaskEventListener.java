package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only dispatchJobResult accepts a null JobResult; every other argument must be non-null.
 */
public interface TaskEventListener {

    void dispatchTaskStart (@NotNull String devel, @NotNull ScheduledTask task);

    void dispatchTaskComplete (@NotNull String devel, @NotNull ScheduledTask task, @NotNull JobResult jobResult);

    void dispatchJobProgress (@NotNull String devel, @NotNull String nome, @NotNull JobResult jobResult, boolean isEventLifecycle);

    void onTaskError (@NotNull String devel, @NotNull String nome, @NotNull ScheduledTask task, @NotNull String transactionId);

    void stopTask (@NotNull String devel, @NotNull ScheduledTask task);

    void dispatchJobResult (@NotNull String devel, @NotNull String nome, @Nullable JobResult jobResult, boolean isEventLifecycle);
}
