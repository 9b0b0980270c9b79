/*
 * Declares storage and lookup of SDK configuration: applying a successful ConfigResponse, which
 * may throw JSONException, switching the SDK on or off, resolving session, measurement and
 * scheduler configs, and reading and writing long values by key.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface ConfigRepository {
    void applyConfig(@NotNull ConfigResponse.Success configResponse) throws JSONException;

    boolean isSdkEnabled();

    boolean isEnabled();

    boolean hasConfigHash();

    void setSdkEnabled(boolean isEnabled);

    @NotNull
    Config getSessionDefault();

    @NotNull
    Config getSessionByName(@Nullable String sessionName);

    @NotNull
    MeasurementConfig getMeasurementConfig();

    @NotNull
    TaskSchedulerConfig getTaskSchedulerConfig();

    void saveSdkVersion();

    void loadStoredConfig();

    void putLong(@NotNull String key, long value);

    long getLong(@NotNull String key);

    boolean containsKey(@NotNull String key);

    void clearCache();
}
