/*
 * Caches the latest service state, signal strength, display info and config delivered by
 * phone-state callbacks, each with the time it arrived from dateTimeRepository, and forwards
 * cell-info changes to cellsInfoRepository. startListening and stopListening flip an atomic flag,
 * so a start or stop is posted through the main-thread executor only when the flag actually
 * changes.
 */
package com.raltatia

import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class PhoneStateRepository(
    private val dateTimeRepository: DateTimeRepository,
    val phoneStateListenerFactory: PhoneStateListenerFactory,
    val telephonyManager: TelephonyManager,
    val deviceSdk: DeviceSdk,
    val permissionChecker: PermissionsRepository,
    val looperPoster: MainThreadExecutor,
    val telephonyPhysicalChannelConfigMapper: PhysicalChannelConfigMapper,
    val parentApplication: AppVersionProvider,
    private val cellsInfoRepository: CellsInfoRepository,
    val executor: Executor,
    val configRepository: ConfigRepository
) :
    PhoneStateUpdateReceiver.DisplayInfoListener,
    PhoneStateUpdateReceiver.ServiceStateListener,
    PhoneStateUpdateReceiver.SignalStrengthListener,
    PhoneStateUpdateReceiver.CellInfoListener,
    PhoneStateUpdateReceiver.CellsInfoChangedListener {

    /**
     * compareAndSet on this flag makes a repeated start, or a stop without a prior start, do
     * nothing.
     */
    val registered = AtomicBoolean(false)
    lateinit var phoneStateUpdateReceiver: PhoneStateUpdateReceiver

    private val lock = Object()
    /**
     * Each value stays null until its first callback, and the matching time field is set in the
     * same callback right after it.
     */
    var serviceState: ServiceState? = null
        private set
    var serviceStateTime: Long? = null
        private set
    var signalStrength: SignalStrength? = null
        private set
    var signalStrengthTime: Long? = null
        private set
    var telephonyDisplayInfo: TelephonyDisplayInfo? = null
        private set
    var config: String? = null
        private set
    var configTime: Long? = null
        private set
    var displayInfoTime: Long? = null
        private set

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        this.telephonyDisplayInfo = telephonyDisplayInfo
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
        // Cell info is not cached here; the list, which may be null, is passed straight through.
        cellsInfoRepository.update(list)
    }

    /** Starts the phone-state receiver once, on the main thread. */
    fun startListening() {
        if (registered.compareAndSet(false, true)) {
            looperPoster.execute(TelephonyListenerRegistration(this))
        }
    }

    /** Stops the phone-state receiver that [startListening] started. */
    fun stopListening() {
        if (registered.compareAndSet(true, false)) {
            looperPoster.execute { phoneStateUpdateReceiver.stopListening() }
        }
    }

    companion object {
        @JvmStatic
        fun getPhoneStateUpdateReceiver(owner: PhoneStateRepository) = owner.phoneStateUpdateReceiver
    }
}
