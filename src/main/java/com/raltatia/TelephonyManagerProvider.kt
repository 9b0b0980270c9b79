/*
 * Builds a map from subscription id to a subscription-scoped TelephonyManager on the first call
 * and returns that same map on later calls. With no base manager, the map stays empty. With no
 * phone-state permission, or when no scoped manager can be made, the base manager is stored under
 * the default id.
 */
package com.raltatia

import android.os.Build
import android.telephony.TelephonyManager

class TelephonyManagerProvider(
    private val telephonyManager: TelephonyManager?,
    private val telephonySubscriptions: SlotInfoProvider,
    private val permissionChecker: PermissionsRepository,
    private val deviceApi: ClockProvider,
    private val defaultSubscriptionId: Int,
) {
    private var telephonyManagersBySubscriptionId: Map<Int, TelephonyManager>? = null
    fun getTelephonyManagers(): Map<Int, TelephonyManager> {
        val managers = telephonyManagersBySubscriptionId
        if (managers != null) {
            return managers
        }

        val telephonyManagers = HashMap<Int, TelephonyManager>()
        // The map is cached before it is filled, so later calls also get the empty result and the
        // fallback result.
        telephonyManagersBySubscriptionId = telephonyManagers

        if (telephonyManager == null) {
            return telephonyManagers
        }

        // Without the permission, fall back to the default telephonyManager
        if (permissionChecker.hasReadPhoneStatePermission() == false) {
            telephonyManagers[defaultSubscriptionId] = telephonyManager
            return telephonyManagers
        }

        val subscriptionInfoList = telephonySubscriptions.getSubscriptionIds()

        subscriptionInfoList.forEach { subscriptionId ->
            val manager = telephonyManager.createForSubscription(subscriptionId)
            if (manager != null) {
                telephonyManagers[subscriptionId] = manager
            }
        }

        if(telephonyManagers.isEmpty()){
            telephonyManagers[defaultSubscriptionId] = telephonyManager
        }

        return telephonyManagers
    }


    private fun TelephonyManager.createForSubscription(subscriptionId: Int): TelephonyManager? {
        // Scoped managers are only made on API level N or higher. Below that, this returns null
        // and the map falls back to the default entry.
        return if (deviceApi.deviceSDK() >= Build.VERSION_CODES.N) {
            createForSubscriptionId(subscriptionId)
        } else {
            null
        }
    }
}
