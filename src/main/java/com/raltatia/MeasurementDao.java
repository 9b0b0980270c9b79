package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Persistence for job results; lookups by id list or name return lists that may be empty.
 */
public interface MeasurementDao {

    @NotNull
    List<JobResult> getByIds(@NotNull List<Long> ids);

    @NotNull
    List<String> getAllNames();

    long insert(@NotNull JobResult resultEntity);

    @NotNull
    List<Long> getIdsByName(@NotNull String name);

    boolean updateName(long id, @NotNull String name);

    int countByJobId(long jobId);

    int countByIds(@NotNull List<Long> ids);

    int deleteByIds(@NotNull List<Long> ids);

    /** Keeps the newest {@code limit} results and deletes the older ones; returns how many went. */
    int trimResults(int limit);
}
