package com.raltatia

import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Caches the latest telephony state from listener callbacks, each with the time it arrived from
 * dateTimeRepository.
 */
internal class PhoneStateRepository(
    private val dateTimeRepository: DateFormatHolder,
    private val phoneStateListenerFactory: PhoneStateListenerFactory,
    private val telephonyManager: TelephonyManager,
    private val deviceSdk: DeviceSdk,
    private val permissionChecker: NetworkTypeProvider,
    private val looperPoster: MainThreadExecutor,
    private val telephonyPhysicalChannelConfigMapper: PhysicalChannelConfigMapper,
    private val parentApplication: AppVersionProvider,
    private val cellsInfoRepository: CellsInfoRepository,
    private val executor: Executor,
    private val configRepository: ConfigRepository
) :
    Collector.DisplayInfoListener,
    Collector.ServiceStateListener,
    Collector.SignalStrengthListener,
    Collector.CellInfoListener,
    Collector.CellsInfoChangedListener {

    private val registered = AtomicBoolean(false)
    private lateinit var mTelephonyPhoneStateUpdateReceiver: Collector

    private val lock = Object()
    private var serviceState: ServiceState? = null
    private var serviceStateTime: Long? = null
    private var signalStrength: SignalStrength? = null
    private var signalStrengthTime: Long? = null
    private var displayInfo: TelephonyDisplayInfo? = null
    private var config: String? = null
    private var configTime: Long? = null
    /**
     * Each time field stays null until its value's first callback arrives.
     */
    private var displayInfoTime: Long? = null

    /**
     * Each callback replaces the previous value, so only the latest value and its time are kept.
     */
    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        this.displayInfo = telephonyDisplayInfo
        displayInfoTime = dateTimeRepository.currentTimeMillis()
    }

    override fun onServiceStateChanged(serviceState: ServiceState) {
        this.serviceState = serviceState
        serviceStateTime = dateTimeRepository.currentTimeMillis()
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        this.signalStrength = signalStrength
        signalStrengthTime = dateTimeRepository.currentTimeMillis()
    }

    override fun onConfigReceived(config: String) {
        this.config = config
        configTime = dateTimeRepository.currentTimeMillis()
    }

    override fun onCellInfoChanged(list: List<CellInfo>?) {
        // Cell info is not cached here. The list, even if null, is handed to cellsInfoRepository.
        cellsInfoRepository.update(list)
    }
}
