/*
 * Stores triggers: list all, test whether one exists, save and delete.
 */
package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TriggerRepository {
	@NotNull
	List<Trigger> getAll();

	boolean exists(@NotNull Trigger trigger);

	void save(@NotNull Trigger trigger);

	void delete(@NotNull Trigger trigger);
}
