/*
 * Storage contract keyed by a long. Nullable strings can be put, replaced, read, or read as the
 * last entry for a key. Lists of latency samples are stored and read through their own methods.
 * Entries can be deleted by key.
 */
package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic key-value store.
 */
public interface KeyValueStore {
    @Nullable String getString(long position);

    void putString(long taskId, @Nullable String json);

    void putSamples(long position, @NotNull List<LatencyResultItem> samples);

    void deleteEntry(long position);

    void replaceString(long position, @Nullable String value);

    @Nullable String getLastString(long position);

    @Nullable List<LatencyResultItem> getSamples(long position);
}
