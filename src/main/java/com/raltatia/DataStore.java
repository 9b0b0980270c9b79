/*
 * Persistence contract for scheduled tasks: per-task reads of timestamp, retries, start time,
 * priority, duration and execution count; insert, update, lookup and delete; a running state
 * toggled by markAsRunning and markAsNotRunning and listed by getRunningTasks; a count of tasks
 * per trigger; and one store-wide last execution time.
 */
package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DataStore {
	long getTaskTimestamp(@NotNull ScheduledTask task);

	int getTaskRetries(@NotNull ScheduledTask task);

	long getTaskStartTime(@NotNull ScheduledTask task);

	int getTaskPriority(@NotNull ScheduledTask task);

	long getTaskDuration(@NotNull ScheduledTask task);

	@NotNull
	ScheduledTask getTask(@NotNull ScheduledTask task);

	boolean insertTask(@NotNull ScheduledTask task);

	@NotNull
	ScheduledTask updateTask(@NotNull ScheduledTask task);

	@NotNull
	List<ScheduledTask> getScheduledTasks();

	@NotNull
	List<ScheduledTask> getRunningTasks();

	int countTasksWithTrigger(@NotNull Trigger trigger);

	int getExecutionCount(@NotNull ScheduledTask task);

	boolean containsTask(@NotNull ScheduledTask task);

	long getLastTimestamp();

	void updateLastExecutionTime(long timestamp);

	void markAsRunning(@NotNull ScheduledTask task);

	void markAsNotRunning(@NotNull ScheduledTask task);

	void deleteTask(@NotNull ScheduledTask task);
}
