/*
 * Holds one optional ResultListener for BaseNotifier results; setting it replaces any earlier
 * listener, and null clears it.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResultListenerHolder {
	@Nullable
	public ResultListener listener;

	public final void setListener(@Nullable ResultListener resultListener) {
		this.listener = resultListener;
	}

	public interface ResultListener {
		void onResult(@NotNull BaseNotifier baseNotifier);
	}
}
