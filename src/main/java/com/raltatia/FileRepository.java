package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Stores triggers; exists lets callers check before saving or deleting.
 */
public interface FileRepository {
	@NotNull
	List<Trigger> getAll();

	boolean exists(@NotNull Trigger triggerClass);

	void save(@NotNull Trigger triggerClass);

	void delete(@NotNull Trigger triggerClass);
}
