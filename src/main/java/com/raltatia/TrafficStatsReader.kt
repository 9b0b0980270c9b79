package com.raltatia

import android.net.TrafficStats
import com.raltatia.sdk.data.signal.usage.DataDirection
import com.raltatia.sdk.data.signal.usage.DataInterface
import com.raltatia.sdk.data.signal.usage.DataUnit

/**
 * The device's data usage since boot, from TrafficStats. Wi-Fi counts are the totals less the
 * mobile ones; the platform counts no dropped packets, so those read as null. The per-uid
 * counters take an app uid. Counters the device does not support read as null (or TrafficStats.UNSUPPORTED).
 */
class TrafficStatsReader : DataUsageProvider {

    override fun getTotalBytes(): Long = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()

    override fun getBytesForUid(uid: Int): Long = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)

    override fun getTotalPackets(): Long = TrafficStats.getTotalRxPackets() + TrafficStats.getTotalTxPackets()

    override fun getPacketsForUid(uid: Int): Long =
        TrafficStats.getUidRxPackets(uid) + TrafficStats.getUidTxPackets(uid)

    override fun getDroppedForUid(uid: Int): Long = TrafficStats.UNSUPPORTED.toLong()

    override fun getUsage(dataInterface: DataInterface, dataDirection: DataDirection, dataUnit: DataUnit): Long? {
        val mobile = mobile(dataDirection, dataUnit) ?: return null
        val value = when (dataInterface) {
            DataInterface.CELL -> mobile
            DataInterface.WIFI -> (total(dataDirection, dataUnit) ?: return null) - mobile
        }
        return value.takeIf { mobile != TrafficStats.UNSUPPORTED.toLong() && it >= 0 }
    }

    private fun mobile(direction: DataDirection, unit: DataUnit): Long? = when (unit) {
        DataUnit.BYTES -> if (direction == DataDirection.TX) TrafficStats.getMobileTxBytes() else TrafficStats.getMobileRxBytes()
        DataUnit.PACKETS -> if (direction == DataDirection.TX) TrafficStats.getMobileTxPackets() else TrafficStats.getMobileRxPackets()
        DataUnit.DROPPED -> null
    }

    private fun total(direction: DataDirection, unit: DataUnit): Long? = when (unit) {
        DataUnit.BYTES -> if (direction == DataDirection.TX) TrafficStats.getTotalTxBytes() else TrafficStats.getTotalRxBytes()
        DataUnit.PACKETS -> if (direction == DataDirection.TX) TrafficStats.getTotalTxPackets() else TrafficStats.getTotalRxPackets()
        DataUnit.DROPPED -> null
    }
}
