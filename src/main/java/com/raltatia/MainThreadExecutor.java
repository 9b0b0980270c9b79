/*
 * Runs a no-argument Kotlin function, and implementations pick the thread.
 */
package com.raltatia;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface MainThreadExecutor {
    void execute(@NotNull Function0<Unit> function0);
}
