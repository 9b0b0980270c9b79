package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Store for per-task scheduling state, keyed by the task passed in; the interface leaves
 * unknown-task behaviour to each implementation.
 */
public interface DataStore {
	long getTaskTimestamp(@NotNull Task2 taskClass);

	int getTaskRetries(@NotNull Task2 taskClass);

	long getTaskStartTime(@NotNull Task2 taskClass);

	int getTaskPriority(@NotNull Task2 taskClass);

	long getTaskDuration(@NotNull Task2 taskClass);

	@NotNull
	Task2 getTask(@NotNull Task2 taskClass);

	boolean insertTask(@NotNull Task2 task);

	@NotNull
	Task2 updateTask(@NotNull Task2 task);

	@NotNull
	List<Task2> getScheduledTasks();

	@NotNull
	List<Task2> getRunningTasks();

	int countTasksWithTrigger(@NotNull Trigger trigger);

	int getExecutionCount(@NotNull Task2 taskClass);

	boolean containsTask(@NotNull Task2 taskClass);

	long getLastTimestamp();

	void updateLastExecutionTime(long timestamp);

	void markAsRunning(@NotNull Task2 task);

	void markAsNotRunning(@NotNull Task2 task);

	void deleteTask(@NotNull Task2 task);
}
