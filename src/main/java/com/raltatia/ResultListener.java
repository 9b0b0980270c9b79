/*
 * Callbacks for one test task's lifecycle, each keyed by taskId: start, per-test results, finish
 * with a result, failure with a message, cancellation, and errors whose result may be null.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResultListener<Result extends JobResult> {

    void onTestStarted(@NotNull String taskId);

    void onTestFinished(@NotNull String taskId, @NotNull Result testResult);

    void onTestResult(@NotNull String taskId, @NotNull String testName, @NotNull Result result);

    void onTestFailed(@NotNull String taskId, @NotNull String uniqueIdentifier, @NotNull String message);

    void onTestCancelled(@NotNull String taskId);

    void onTestError(@NotNull String taskId, @NotNull String uniqueIdentifier, @Nullable Result result);

}
