/*
 * Reads a usage counter for every interface, direction and unit combination on each collect, and
 * keeps that snapshot together with its time. Each call reports the new totals and, per
 * combination, the difference from the kept snapshot. The snapshot is only read and replaced
 * inside the synchronized collect, so concurrent callers are serialized and each gets deltas
 * against the call just before theirs.
 */
package com.raltatia

import com.raltatia.sdk.data.signal.usage.DataDirection
import com.raltatia.sdk.data.signal.usage.DataInterface
import com.raltatia.sdk.data.signal.usage.DataUnit

/**
 * Each [collect] gives the device's traffic totals and what changed since the previous call (the
 * first call has no deltas).
 */
class DataUsageCollector(
    private val dataUsageProvider: DataUsageProvider,
    private val dateTimeRepository: DateTimeRepository
) {
    /**
     * The previous call's readings, keyed by (interface, direction, unit); null until the first
     * collect.
     */
    private var lastTotals: Map<Triple<DataInterface, DataDirection, DataUnit>, Long?>? = null
    private var lastTime: Long? = null

    @Synchronized
    fun collect(): DataTrafficDelta {
        val totals = HashMap<Triple<DataInterface, DataDirection, DataUnit>, Long?>()
        DataInterface.values().forEach { i ->
            DataDirection.values().forEach { d ->
                DataUnit.values().forEach { u -> totals[Triple(i, d, u)] = dataUsageProvider.getUsage(i, d, u) }
            }
        }
        val now = dateTimeRepository.currentTimeMillis()
        val previous = lastTotals
        // Milliseconds since the previous call, or null on the first call; calls at 10000 and
        // 70000 give 60000.
        val interval = lastTime?.let { now - it }
        // The new snapshot replaces the old one before the result is built, so each call's deltas
        // span only the gap since the call before it.
        lastTotals = totals
        lastTime = now

        fun total(i: DataInterface, d: DataDirection, u: DataUnit) = totals[Triple(i, d, u)]
        // Null when there was no previous call or either reading is null; otherwise current minus
        // previous, so 1500 now against 1000 before gives 500. A lower current value gives a
        // negative delta, since nothing clamps it.
        fun delta(i: DataInterface, d: DataDirection, u: DataUnit): Long? {
            val before = previous?.get(Triple(i, d, u)) ?: return null
            return total(i, d, u)?.minus(before)
        }
        val w = DataInterface.WIFI
        val c = DataInterface.CELL
        val tx = DataDirection.TX
        val rx = DataDirection.RX
        val b = DataUnit.BYTES
        val p = DataUnit.PACKETS
        val x = DataUnit.DROPPED
        return DataTrafficDelta(
            interval = interval,
            txBytesWifi = delta(w, tx, b), rxBytesWifi = delta(w, rx, b),
            txBytesCell = delta(c, tx, b), rxBytesCell = delta(c, rx, b),
            txDropsWifi = delta(w, tx, x), txPacketsWifi = delta(w, tx, p),
            txDropsCell = delta(c, tx, x), txPacketsCell = delta(c, tx, p),
            rxDropsWifi = delta(w, rx, x), rxPacketsWifi = delta(w, rx, p),
            rxDropsCell = delta(c, rx, x), rxPacketsCell = delta(c, rx, p),
            totalTxDropsWifi = total(w, tx, x), totalTxPacketsWifi = total(w, tx, p),
            totalTxDropsCell = total(c, tx, x), totalTxPacketsCell = total(c, tx, p),
            totalRxDropsWifi = total(w, rx, x), totalRxPacketsWifi = total(w, rx, p),
            totalRxDropsCell = total(c, rx, x), totalRxPacketsCell = total(c, rx, p),
            totalRxBytesCell = total(c, rx, b), totalRxBytesWifi = total(w, rx, b),
            totalTxBytesCell = total(c, tx, b), totalTxBytesWifi = total(w, tx, b)
        )
    }
}
