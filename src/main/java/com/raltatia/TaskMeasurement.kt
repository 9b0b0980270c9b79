package com.raltatia

import com.raltatia.sdk.domain.connection.NetworkGeneration

/**
 * What a task's run measures of itself: the traffic counters of [statsKey] when it started, and
 * what is needed to read them, the network and the battery when it completes.
 */
class TaskMeasurement(
    val taskName: String,
    val executionCount: Int,
    val startTimeMs: Long,
    val runsInForeground: Boolean,
    val statsReader: StatsReader,
    val statsKey: Int,
    val networkState: NetworkState,
    val battery: Battery
) {
    val startTotalBytes = statsReader.totalBytes(statsKey)
    val startRxBytes = statsReader.rxBytes(statsKey)
    val startTxBytes = statsReader.txBytes(statsKey)

    interface StatsReader {
        fun totalBytes(key: Int): Long
        fun rxBytes(key: Int): Long
        fun txBytes(key: Int): Long
    }

    interface NetworkState {
        val generationMapper: GenerationMapper
        fun networkType(): Int
    }

    fun interface GenerationMapper {
        fun toGeneration(networkType: Int): NetworkGeneration
    }

    fun interface Battery {
        fun level(): Int
    }
}

/** The summary of one completed run: its traffic split into foreground and background columns. */
data class TaskSummary(
    val taskName: String,
    val executionCount: Int,
    val batteryLevel: Int,
    val networkGeneration: NetworkGeneration,
    val startTimeMs: Long,
    val isInForeground: Boolean,
    val isInBackground: Boolean,
    val foregroundBytes: Long,
    val backgroundBytes: Long,
    val foregroundTxBytes: Long,
    val backgroundTxBytes: Long,
    val foregroundRxBytes: Long,
    val backgroundRxBytes: Long
) {
    companion object {
        /** The bytes count in the foreground column only when the run was in the foreground. */
        fun foregroundBytes(taskName: String, isInForeground: Boolean, bytes: Long): Long = if (isInForeground) bytes else 0L

        fun backgroundBytes(taskName: String, isInForeground: Boolean, bytes: Long): Long = if (isInForeground) 0L else bytes
    }
}

/** Keeps the run summaries. */
fun interface TaskStatsRepository {
    fun save(summary: TaskSummary)
}

/** Makes the [TaskMeasurement] of a run as it starts; a task is handed it with its other dependencies. */
fun interface TaskNetworkStatsCollectorFactory {
    fun create(taskName: String, executionCount: Int, runsInForeground: Boolean): TaskMeasurement
}
