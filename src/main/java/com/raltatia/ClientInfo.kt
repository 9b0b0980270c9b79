package com.raltatia

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import com.raltatia.sdk.domain.RaltatiaSdk

class ClientInfo(val context: Context, val activityManager: ActivityManager) {

    /**
     * Returns true when this app should act as collector; apps answering the same broadcast rank
     * the same package list, so they reach the same choice.
     */
    fun isDataCollectorInstalled(): Boolean {
        val currentPackageName = packageName

        // Matching is by substring, so package names that extend these constants also count.
        if (currentPackageName.contains(RALTATIA_PACKAGE)) {
            return true
        }

        val intent = Intent("com.raltatia.IS_DATA_COLLECTOR", null)
        val resolveInfoList = context.packageManager.queryBroadcastReceivers(intent, 0)
        val receiverPackages = resolveInfoList.map { it.activityInfo.packageName }

        var raltatiaCollectorExists = false;
        var speedTestExists = false;
        val otherPackages = mutableListOf<String>()
        for (packageName in receiverPackages) {
            if (packageName.contains(RALTATIA_PACKAGE)) {
                raltatiaCollectorExists = true
            } else if (packageName.contains(SPEED_TEST_PACKAGE)) {
                speedTestExists = true
            } else {
                otherPackages.add(packageName)
            }
        }
        // Sorting fixes the pick regardless of query order; with no other receivers, this app is
        // the collector.
        otherPackages.sort()

        // An installed RaltaTia app is the collector; otherwise the speed test app is
        if (raltatiaCollectorExists) {
            return false
        } else if (currentPackageName.contains(SPEED_TEST_PACKAGE)) {
            return true
        } else if (speedTestExists) {
            return false
        }

        // Otherwise the first of the remaining packages, in sorted order, is the collector
        return otherPackages.firstOrNull()?.let { currentPackageName.contains(it) } ?: true
    }

    val packageName: String
        get() = context.applicationContext.packageName
    val processName: String?
        get() = activityManager.runningAppProcesses?.firstOrNull {
            // Null when the process list is unavailable or has no entry for this pid.
            it.pid == Process.myPid()
        }?.processName
    /** Valid once this process can be told apart: its name is known. */
    val isValid: Boolean
        get() = processName != null

    fun currentProcessName(): String? = processName

    /** The app's main process has the package's name. */
    fun mainProcessName(): String = packageName

    fun isDataCollectionEnabled(): Boolean = RaltatiaSdk.dataCollectionEnabled(context)

    companion object {
        private const val RALTATIA_PACKAGE = "com.staircase3.raltatia"
        private const val SPEED_TEST_PACKAGE = "meteor.test.and.grade.internet.connection.speed"
    }
}
