/*
 * Receives video test resources, a result that may be null, and a stop request.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TestEventListener {
    void onEvent(@NotNull VideoResource videoResource);

    void onResult(@Nullable VideoTestResult result);

    void stop();
}
