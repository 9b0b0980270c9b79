package com.raltatia

import android.telephony.CellInfo
import android.telephony.TelephonyManager

/**
 * Caches the cells the device sees for [cacheValidityMs]; [refresh] asks the modem again.
 */
class CellsInfoRepository(
    private val cellInfoUpdater: CellInfoUpdater,
    private val telephonyManager: TelephonyManager?,
    @JvmField val cacheValidityMs: Long = 5_000L
) {
    @Volatile
    var lastUpdateTime: Long = 0L
        private set

    @Volatile
    var cellsInfo: List<CellInfo> = emptyList()
        private set

    fun fetchCellsInfo(telephonyManager: TelephonyManager?): List<CellInfo> =
        cellInfoUpdater.getCellInfo(telephonyManager)

    @Synchronized
    fun updateCellsInfo(list: List<CellInfo>?) {
        cellsInfo = list.orEmpty()
        lastUpdateTime = System.currentTimeMillis()
    }

    /** Cell changes pushed by the phone-state receiver. */
    fun update(list: List<CellInfo>?) {
        if (list != null) updateCellsInfo(list)
    }

    fun refresh() {
        updateCellsInfo(fetchCellsInfo(telephonyManager))
    }
}
