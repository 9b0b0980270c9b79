package com.raltatia

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import java.util.concurrent.Executor

/**
 * Builds [TelephonyInfo] for the default subscription (or a given one) over the device's
 * TelephonyManager, with the phone-state receiver, cells cache and 5G reader it needs. The
 * phone-state receiver starts listening when the factory is built.
 */
class TelephonyFactory(
    context: Context,
    private val deviceSdk: DeviceSdk,
    private val appVersionProvider: AppVersionProvider,
    private val permissionChecker: PermissionsRepository,
    dateTimeRepository: DateTimeRepository,
    configRepository: ConfigRepository,
    crashReporter: CrashReporter,
    private val networkStateRepository: NetworkStateRepository,
    nrStateRegexMatcher: NrStateRegexMatcher,
    cellularDataProvider: CellularDataProvider?,
    executor: Executor
) {
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    val telephonyManagerHolder = TelephonyManagerHolder(telephonyManager)

    val telephonySubscriptions: SlotInfoProvider = TelephonySubscriptions(
        context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?,
        telephonyManager
    )

    /** The cells the device sees; shared by every TelephonyInfo built here. */
    val cellsInfoRepository = CellsInfoRepository(
        PostApi29CellInfoUpdater(permissionChecker, executor, crashReporter), telephonyManager
    )

    /** Listens to the default TelephonyManager; null on a device without telephony. */
    val phoneStateRepository: PhoneStateRepository? = telephonyManager?.let {
        PhoneStateRepository(
            dateTimeRepository, PhoneStateListenerFactory(), it, deviceSdk, permissionChecker,
            MainThreadExecutor { task -> Handler(Looper.getMainLooper()).post { task.invoke() } },
            PhysicalChannelConfigMapper(deviceSdk), appVersionProvider,
            cellsInfoRepository, executor, configRepository
        ).apply { startListening() }
    }

    private val phoneStateMonitor: PhoneStateMonitor? = phoneStateRepository?.let {
        PhoneStateMonitor(it, nrStateRegexMatcher, configRepository, deviceSdk, cellularDataProvider)
    }

    fun create(): TelephonyInfo = create(SubscriptionManager.getDefaultSubscriptionId())

    fun create(subscriptionId: Int): TelephonyInfo {
        val manager = if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            telephonyManager?.createForSubscriptionId(subscriptionId)
        } else {
            telephonyManager
        }
        return TelephonyInfo(
            deviceSdk, appVersionProvider, manager, permissionChecker, telephonySubscriptions,
            phoneStateRepository, networkStateRepository, checkNotNull(phoneStateMonitor),
            cellsInfoRepository, subscriptionId, CellConfig(manager)
        )
    }

    fun getTelephony(): TelephonyInfo = create()

    /** The device's TelephonyManager, null without telephony. */
    class TelephonyManagerHolder(@JvmField val telephonyManager: TelephonyManager?)
}
