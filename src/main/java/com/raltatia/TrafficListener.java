package com.raltatia;

import org.jetbrains.annotations.NotNull;

public interface TrafficListener {
	void onStart(@NotNull Task2 taskClass);

	void onUpdate(@NotNull Task2 taskClass, boolean repeated);

	void onStop(@NotNull Task2 taskClass);

	/**
	 * Default-argument helper: bit 2 of the mask means the caller left repeated out, so it becomes
	 * false.
	 */
	final class TrafficListenerDefaults {
		public static void onUpdate(TrafficListener listener, Task2 task, boolean repeated, int mask, Object unused) {
			if ((mask & 2) != 0) {
				repeated = false;
			}

			listener.onUpdate(task, repeated);
		}
	}
}
