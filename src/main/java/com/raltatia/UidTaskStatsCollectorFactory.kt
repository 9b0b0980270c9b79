/*
 * Builds a TaskMeasurement that measures a task run with this app's own uid counters, the current
 * network type and the battery level.
 */
package com.raltatia

import android.net.TrafficStats
import android.os.Process
import com.raltatia.sdk.common.network.NetworkTypeUtils
import com.raltatia.sdk.domain.connection.NetworkGeneration

/** Measures a run by this app's traffic counters (its uid's), the network type and the battery level. */
class UidTaskStatsCollectorFactory(
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateProvider: NetworkStateRepository,
    private val battery: BatteryInfo
) : TaskNetworkStatsCollectorFactory {
    /**
     * The key passed to the stats reader is Process.myUid(). A battery level that is unknown is
     * reported as -1.
     */
    override fun create(taskName: String, executionCount: Int, runsInForeground: Boolean) = TaskMeasurement(
        taskName, executionCount, dateTimeRepository.currentTimeMillis(), runsInForeground, UidStats, Process.myUid(),
        object : TaskMeasurement.NetworkState {
            override val generationMapper = TaskMeasurement.GenerationMapper { type ->
                NetworkTypeUtils.getGeneration(type).let {
                    // A 3.5G network counts as 3G. Every other generation maps by its name, so a
                    // name missing from NetworkGeneration makes valueOf throw.
                    if (it == NetworkTypeUtils.Generation.THREE_POINT5_G) NetworkGeneration.THREE_G else NetworkGeneration.valueOf(it.name)
                }
            }

            override fun networkType() = networkStateProvider.networkType
        },
        TaskMeasurement.Battery { battery.level ?: -1 }
    )

    /**
     * Counts the traffic of the uid given as key; the total is received plus sent bytes.
     */
    private object UidStats : TaskMeasurement.StatsReader {
        override fun totalBytes(key: Int) = rxBytes(key) + txBytes(key)
        override fun rxBytes(key: Int) = TrafficStats.getUidRxBytes(key)
        override fun txBytes(key: Int) = TrafficStats.getUidTxBytes(key)
    }
}
