package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only removeNamedEvent accepts a null JobResult; every other argument must be non-null.
 */
public interface TaskEventListener {

    void publishEvent (@NotNull String devel, @NotNull Task2 task);

    void publishEventWithOptions (@NotNull String devel, @NotNull Task2 task, @NotNull JobResult jobResult);

    void publishNamedEvent (@NotNull String devel, @NotNull String nome, @NotNull JobResult jobResult, boolean isEventLifecycle);

    void publishEventFrom (@NotNull String devel, @NotNull String nome, @NotNull Task2 task, @NotNull String transactionId);

    void removeEvent (@NotNull String devel, @NotNull Task2 task);

    void removeNamedEvent (@NotNull String devel, @NotNull String nome, @Nullable JobResult jobResult, boolean isEventLifecycle);
}
