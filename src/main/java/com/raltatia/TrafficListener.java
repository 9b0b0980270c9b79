/*
 * Callbacks for a scheduled task starting, updating and stopping.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;

public interface TrafficListener {
	void onStart(@NotNull ScheduledTask task);

	void onUpdate(@NotNull ScheduledTask task, boolean repeated);

	void onStop(@NotNull ScheduledTask task);

	final class TrafficListenerDefaults {
		/**
		 * If mask has the 2 bit set, repeated becomes false: mask 2 gives false, and mask 0 keeps
		 * the caller's value.
		 */
		public static void onUpdate(TrafficListener listener, ScheduledTask task, boolean repeated, int mask, Object unused) {
			if ((mask & 2) != 0) {
				repeated = false;
			}

			listener.onUpdate(task, repeated);
		}
	}
}
