/*
 * A PhoneStateListener running on the given executor that fans out service state, signal strength,
 * display info and cell info callbacks to listener lists kept per kind. startListening adds the
 * owner to the cell-info list, builds the event mask from the permissions held and registers with
 * the TelephonyManager; stopListening unregisters every event. The lists are
 * CopyOnWriteArrayLists, so callbacks on the executor can iterate while other threads add
 * listeners.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Receives the phone-state callbacks of one TelephonyManager and hands each kind to the listeners
 * registered for it.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class PhoneStateUpdateReceiver(
    private val telephonyManager: TelephonyManager,
    private val deviceSdk: DeviceSdk,
    private val permissionChecker: PermissionsRepository,
    private val physicalChannelConfigMapper: PhysicalChannelConfigMapper,
    private val parentApplication: AppVersionProvider,
    executor: Executor,
    private val configRepository: ConfigRepository
) : PhoneStateListener(executor) {

    private val serviceStateListeners = CopyOnWriteArrayList<ServiceStateListener>()
    private val signalStrengthListeners = CopyOnWriteArrayList<SignalStrengthListener>()
    private val displayInfoListeners = CopyOnWriteArrayList<DisplayInfoListener>()
    private val physicalChannelConfigListeners = CopyOnWriteArrayList<CellInfoListener>()
    private val cellsInfoChangedListeners = CopyOnWriteArrayList<CellsInfoChangedListener>()

    fun addServiceStateChangedListener(listener: ServiceStateListener) {
        // addIfAbsent keeps each listener at most once, so it gets one call per event.
        serviceStateListeners.addIfAbsent(listener)
    }

    fun addSignalStrengthChangeListener(listener: SignalStrengthListener) {
        signalStrengthListeners.addIfAbsent(listener)
    }

    fun addTelephonyDisplayInfoListener(listener: DisplayInfoListener) {
        displayInfoListeners.addIfAbsent(listener)
    }

    fun addPhysicalChannelConfigChangedListener(listener: CellInfoListener) {
        physicalChannelConfigListeners.addIfAbsent(listener)
    }

    fun addCellsInfoChangedListener(listener: CellsInfoChangedListener) {
        cellsInfoChangedListeners.addIfAbsent(listener)
    }

    /**
     * Subscribes to the events the app's permissions allow; [owner] also follows cell changes.
     */
    @SuppressLint("MissingPermission")
    fun startListening(owner: CellsInfoChangedListener) {
        addCellsInfoChangedListener(owner)
        // Service state and signal strengths are always requested; cell info and display info are
        // added only when permitted.
        var events = LISTEN_SERVICE_STATE or LISTEN_SIGNAL_STRENGTHS
        // Cell info needs fine location; a null answer counts as not allowed.
        if (permissionChecker.isCellInfoAllowed() == true) {
            events = events or LISTEN_CELL_INFO
        }
        // Display info changes exist from API 30, and here they also require READ_PHONE_STATE.
        if (deviceSdk.isAtLeastApi30() && permissionChecker.hasReadPhoneStatePermission() == true) {
            events = events or LISTEN_DISPLAY_INFO_CHANGED
        }
        try {
            telephonyManager.listen(this, events)
        } catch (e: SecurityException) {
            // If the platform rejects the wider mask, only the two base events are requested, so
            // no cell info arrives even though the owner stays in its list.
            telephonyManager.listen(this, LISTEN_SERVICE_STATE or LISTEN_SIGNAL_STRENGTHS)
        }
    }

    fun stopListening() {
        // LISTEN_NONE unregisters this receiver from every event; the added listeners remain in
        // their lists.
        telephonyManager.listen(this, LISTEN_NONE)
    }

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        // A null ServiceState is dropped because the listener interface takes a non-null value.
        serviceState ?: return
        serviceStateListeners.forEach { it.onServiceStateChanged(serviceState) }
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        signalStrength ?: return
        signalStrengthListeners.forEach { it.onSignalStrengthsChanged(signalStrength) }
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        displayInfoListeners.forEach { it.onDisplayInfoChanged(telephonyDisplayInfo) }
    }

    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
        // Unlike the other callbacks, a null list is passed on as it is, since
        // CellsInfoChangedListener accepts null.
        cellsInfoChangedListeners.forEach { it.onCellInfoChanged(cellInfo) }
    }

    interface ServiceStateListener {
        fun onServiceStateChanged(serviceState: ServiceState)
    }

    interface SignalStrengthListener {
        fun onSignalStrengthsChanged(signalStrength: SignalStrength)
    }

    interface DisplayInfoListener {
        fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo)
    }

    /** Receives the physical channel configuration, as text. */
    interface CellInfoListener {
        fun onConfigReceived(config: String)
    }

    interface CellsInfoChangedListener {
        fun onCellInfoChanged(list: List<CellInfo>?)
    }
}
