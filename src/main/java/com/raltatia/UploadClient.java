/*
 * Uploads a byte body with headers to a host, reporting sent-of-total progress and one outcome to
 * a single replaceable callback.
 */
package com.raltatia;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UploadClient {
	void upload(@NotNull String host, @NotNull byte[] body, @NotNull Map<String, String> headers, int delay);

	void setListener(@Nullable UploadCallback callback);

	interface UploadCallback {
		void onProgress(int sent, int total);

		void onResult(@NotNull UploadOutcome result);
	}
}
