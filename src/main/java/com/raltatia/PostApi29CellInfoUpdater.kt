/*
 * Fetches fresh cell info on Android 10 and later. It requests an asynchronous update and blocks
 * the caller until the callback fires or two seconds pass. An empty list comes back when the
 * permission check returns anything other than true.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RequiresApi(Build.VERSION_CODES.Q)
@SuppressLint("MissingPermission")
class PostApi29CellInfoUpdater internal constructor(
        private val permissionChecker: PermissionsRepository,
        private val executor: Executor,
        private val crashReporter: CrashReporter) : CellInfoUpdater {

    override fun getCellInfo(telephonyManager: TelephonyManager?): List<CellInfo> =
        if (permissionChecker.isCellInfoAllowed() == true) {
            var cellInfoList = listOf<CellInfo>()
            try {
                val latch = CountDownLatch(1)
                // With a null manager no request is made, so the await below waits its full two
                // seconds and the empty list is returned.
                telephonyManager?.requestCellInfoUpdate(executor, object : TelephonyManager.CellInfoCallback() {
                    override fun onCellInfo(cellsInfo: List<CellInfo>) {
                        cellInfoList = cellsInfo
                        latch.countDown()
                    }
                })
                // On timeout the await returns false, which is ignored. The result is whatever the
                // callback wrote by then, or the empty list if it never ran.
                latch.await(2L, TimeUnit.SECONDS)
            } catch (ex: InterruptedException) {
                crashReporter.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", ex)
            } catch (ex: NullPointerException) {
                crashReporter.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", ex)
            }
            cellInfoList
        } else listOf()
}
