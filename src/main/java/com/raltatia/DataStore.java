package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Store for per-task scheduling state, keyed by the task passed in; the interface leaves
 * unknown-task behaviour to each implementation.
 */
public interface DataStore {
	long getTaskTimestamp(@NotNull ScheduledTask taskClass);

	int getTaskRetries(@NotNull ScheduledTask taskClass);

	long getTaskStartTime(@NotNull ScheduledTask taskClass);

	int getTaskPriority(@NotNull ScheduledTask taskClass);

	long getTaskDuration(@NotNull ScheduledTask taskClass);

	@NotNull
	ScheduledTask getTask(@NotNull ScheduledTask taskClass);

	boolean insertTask(@NotNull ScheduledTask task);

	@NotNull
	ScheduledTask updateTask(@NotNull ScheduledTask task);

	@NotNull
	List<ScheduledTask> getScheduledTasks();

	@NotNull
	List<ScheduledTask> getRunningTasks();

	int countTasksWithTrigger(@NotNull Trigger trigger);

	int getExecutionCount(@NotNull ScheduledTask taskClass);

	boolean containsTask(@NotNull ScheduledTask taskClass);

	long getLastTimestamp();

	void updateLastExecutionTime(long timestamp);

	void markAsRunning(@NotNull ScheduledTask task);

	void markAsNotRunning(@NotNull ScheduledTask task);

	void deleteTask(@NotNull ScheduledTask task);
}
