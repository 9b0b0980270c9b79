/*
 * Wraps a possibly null TelephonyManager and several repositories to answer questions about the
 * current cellular connection. When the manager, a permission or the platform level is missing, it
 * falls back to neutral answers such as unknown network type, idle call state, -1, null or false.
 * getCellsInfo refreshes the shared CellsInfoRepository under its lock only when the cached list
 * has expired. The per-technology getters then take such a list and return data from the first
 * registered cell of their kind. NR detection combines service state text matching, a parcel field
 * reader and display info from the checker's phone state repository.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthWcdma
import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import com.raltatia.sdk.domain.connection.NetworkGeneration
import java.util.regex.Pattern

/**
 * subscriptionId is used only to look up the slot for the network country code.
 */
class TelephonyInfo(
    val deviceSdk: DeviceSdk,
    val parentApplication: AppVersionProvider,
    val telephonyManager: TelephonyManager?,
    val permissionChecker: PermissionsRepository,
    val telephonySubscriptions: SlotInfoProvider,
    val phoneStateHolder: PhoneStateRepository?,
    val networkStateRepository: NetworkStateRepository,
    val networkGenerationChecker: PhoneStateMonitor,
    val cellsInfoRepository: CellsInfoRepository,
    val subscriptionId: Int,
    val cellConfig: CellConfig
) {

    // Read once at construction; on newer platforms the call state needs the phone state permission
    @SuppressLint("NewApi", "MissingPermission")
    val callState: Int = if (deviceSdk.isAtLeastApi31() && parentApplication.targetsApi31OrAbove()) {
        // Only a permission answer of exactly true passes, so a null answer is treated like a
        // denial here.
        if (permissionChecker.hasReadPhoneStatePermission() == true && telephonyManager != null) telephonyManager.callState else TelephonyManager.CALL_STATE_IDLE
    } else if (telephonyManager != null) {
        telephonyManager.callState
    } else {
        TelephonyManager.CALL_STATE_IDLE
    }

    /**
     * Captures true or false in group 1; for example "mIsUsingCarrierAggregation = true" yields
     * "true", and any amount of whitespace around the equals sign is accepted.
     */
    val carrierAggregationPattern: Pattern =
        Pattern.compile("mIsUsingCarrierAggregation\\s*=\\s*(true|false)")

    fun registerCellsInfoListener(cellsInfoChangedListener: PhoneStateUpdateReceiver.CellsInfoChangedListener) {
        // The listener is dropped silently when the holder is missing or not registered.
        phoneStateHolder?.also { holder ->
            if (holder.registered.get()) {
                // Queued behind the receiver that startListening creates on the main thread.
                holder.looperPoster.execute { holder.phoneStateUpdateReceiver.addCellsInfoChangedListener(cellsInfoChangedListener) }
            }
        }
    }

    /**
     * Holding the repository's monitor makes the freshness check and the refresh one step, so
     * concurrent callers do not both fetch. For example, with cacheValidityMs of 5000, a list
     * updated 3000 ms ago is reused, while one updated 6000 ms ago is fetched again. A
     * lastUpdateTime of 0 or below always forces a fetch.
     */
    fun getCellsInfo(): List<CellInfo> {
        return cellsInfoRepository.let {
            synchronized(it) {
                val timestamp: Long = System.currentTimeMillis()
                // Reuse the cached cells while they are still fresh
                if (it.lastUpdateTime > 0 && (timestamp - it.lastUpdateTime) < it.cacheValidityMs) {
                    it.cellsInfo
                } else {
                    // After storing, it returns the repository's property, the same one the cached
                    // branch returns.
                    it.updateCellsInfo(it.fetchCellsInfo(this.telephonyManager))
                    it.cellsInfo
                }
            }
        }
    }

    fun getDataActivity(): Int {
        // With no manager it reports no activity.
        return this.telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE
    }

    @SuppressLint("NewApi", "MissingPermission")
    fun getDataNetworkType(): Int {
        // It returns unknown when permission is known to be denied, when there is no manager or
        // when the platform is below API 24. A null permission answer does not block, because only
        // == false does.
        return if (permissionChecker.hasReadPhoneStatePermission() == false || this.telephonyManager == null || !deviceSdk.isAtLeastApi24()) TelephonyManager.NETWORK_TYPE_UNKNOWN else this.telephonyManager.dataNetworkType
    }

    fun getDataState(): Int {
        return try {
            // -1 is returned both when there is no manager and when the platform call throws
            // SecurityException.
            this.telephonyManager?.dataState ?: -1
        } catch (e: SecurityException) {
            -1
        }
    }

    /**
     * This is true only on API 31 or above with either the full or the basic phone state
     * permission, so below API 31 it is false even when a permission is granted.
     */
    fun hasPhoneStateAccess() =
        (permissionChecker.hasReadPhoneStatePermission() == true || permissionChecker.hasReadBasicPhoneStatePermission() == true) && deviceSdk.isAtLeastApi31()

    @SuppressLint("NewApi")
    fun getNetworkCountryIso(): String? {
        val telephonyManager = this.telephonyManager
        // On API 30 and above, the country is read for the slot that telephonySubscriptions
        // returns for subscriptionId. When there is no slot, or on older platforms, the manager's
        // default country is used.
        return if (deviceSdk.isAtLeastApi30()) {
            val slotLac: Int? = telephonySubscriptions.getSlotLac(subscriptionId)
            if (slotLac != null) {
                telephonyManager?.getNetworkCountryIso(slotLac)
            } else {
                telephonyManager?.networkCountryIso
            }
        } else {
            telephonyManager?.networkCountryIso
        }
    }

    fun getNetworkOperator(): String? {
        return this.telephonyManager?.networkOperator
    }

    @SuppressLint("MissingPermission", "NewApi")
    fun getNetworkType(): Int {
        // An unknown (null) permission answer counts as granted here.
        val permissionGranted = permissionChecker.hasReadPhoneStatePermission() ?: true
        // For example, with the fallback on, API 29 and no permission, the type comes from
        // networkStateRepository. API 30 with permission reads dataNetworkType, and API 28 reads
        // networkType whatever the permission. A missing manager yields 0.
        return if (parentApplication.useNetworkStateFallback && deviceSdk.isAtLeastApi29() && !permissionGranted) {
            networkStateRepository.getNetworkType()
        } else if (deviceSdk.isAtLeastApi30() && permissionGranted) {
            telephonyManager?.dataNetworkType ?: 0
        } else {
            telephonyManager?.networkType ?: 0
        }
    }

    fun getServiceStateString(): String? {
        // It is null when the holder or its service state is missing.
        @Suppress("UsePropertyAccessSyntax") return phoneStateHolder?.serviceState?.toString()
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.N)
    fun getVoiceNetworkType(): Int? {
        // Null means the permission is denied, the platform is below API 24 or there is no
        // manager.
        return if (permissionChecker.hasReadPhoneStatePermission() == false || !deviceSdk.isAtLeastApi24() || telephonyManager == null) null else telephonyManager.voiceNetworkType
    }

    @SuppressLint("MissingPermission")
    fun getGsmCellLocation(): GsmCellLocation? {
        // It yields null when the current location is not a GSM one or when location permission is
        // missing.
        return (telephonyManager?.cellLocation as? GsmCellLocation)?.takeIf {
            permissionChecker.hasLocationPermission()
        }
    }

    /**
     * Four checks run in order and the first match returns true: the NR status parsed from the
     * service state text equals 2, the frequency range equals 4, the display override is NR NSA
     * mmWave, or it is NR advanced. All are read from the checker's phone state repository.
     */
    val isNrConnected: Boolean
        get() {
            val checker = networkGenerationChecker
            val matcher = checker.nrStateRegexMatcher
            val serviceState: ServiceState? = checker.phoneStateRepository.serviceState
            val nrStatus: Int? = if (serviceState == null) {
                null
            } else {
                matcher.match(serviceState.toString(), NrStateRegexMatcher.NR_STATUS_PATTERN)
            }
            if (nrStatus == 2) return true

            val serviceStateReader = checker.serviceStateReader
            // On API 31 and above with a reader, the range comes from the service state parcel.
            // Otherwise it is parsed from the service state text, and a missing service state
            // gives null, which never equals 4.
            val frequencyRange: Int? = if (checker.deviceSdk.isAtLeastApi31() && serviceStateReader != null) {
                serviceStateReader.readNrParcelField(checker.phoneStateRepository.serviceState)
            } else {
                val currentServiceState: ServiceState? = checker.phoneStateRepository.serviceState
                if (currentServiceState != null) {
                    checker.nrStateRegexMatcher.match(currentServiceState.toString(), NrStateRegexMatcher.NR_FREQUENCY_RANGE_PATTERN)
                } else {
                    null
                }
            }
            if (frequencyRange == 4) return true

            // The mmWave and advanced NR display types
            val displayInfo: TelephonyDisplayInfo? = checker.phoneStateRepository.telephonyDisplayInfo
            if (displayInfo != null && displayInfo.overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) return true
            val currentDisplayInfo: TelephonyDisplayInfo? = checker.phoneStateRepository.telephonyDisplayInfo
            if (currentDisplayInfo != null && currentDisplayInfo.overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) return true
            return false
        }

    /**
     * True when the NR state is not restricted or connected, or when the checker maps the current
     * network type to 5G. getNetworkType runs before the NR state is checked.
     */
    fun isFiveGAvailable(): Boolean {
        val checker = networkGenerationChecker
        val networkType = getNetworkType()
        val nrState: Int? = checker.getNrState()
        return nrState == NrStateRegexMatcher.NrState.NOT_RESTRICTED.value ||
            nrState == NrStateRegexMatcher.NrState.CONNECTED.value ||
            checker.getNetworkGeneration(networkType) == NetworkGeneration.FIVE_G
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteCellIdentity(cellsInfo: List<CellInfo>): CellIdentityLte? {
        // It returns the identity of the first registered LTE cell in list order. It returns null
        // below API 17, for an empty list or when no LTE cell is registered.
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoLte && it.isRegistered) {
                    return it.cellIdentity
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaSignalStrength(cellsInfo: List<CellInfo>): CellSignalStrengthCdma? {
        // Same scan as the LTE lookup, but for the first registered CDMA cell's signal strength.
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoCdma && it.isRegistered) {
                    return it.cellSignalStrength
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmSignalStrength(cellsInfo: List<CellInfo>): CellSignalStrengthGsm? {
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoGsm && it.isRegistered) {
                    return it.cellSignalStrength
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaSignalStrength(cellsInfo: List<CellInfo>): CellSignalStrengthWcdma? {
        // The WCDMA lookups need API 18, one level above the other technologies.
        if (deviceSdk.isAtLeastApi18()) {
            cellsInfo.forEach {
                if (it is CellInfoWcdma && it.isRegistered) {
                    return it.cellSignalStrength
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaCellIdentity(cellsInfo: List<CellInfo>): CellIdentityWcdma? {
        if (deviceSdk.isAtLeastApi18()) {
            cellsInfo.forEach {
                if (it is CellInfoWcdma && it.isRegistered) {
                    return it.cellIdentity
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaCellIdentity(cellsInfo: List<CellInfo>): CellIdentityCdma? {
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoCdma && it.isRegistered) {
                    return it.cellIdentity
                }
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteSignalStrength(cellsInfo: List<CellInfo>): CellSignalStrengthLte? {
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoLte && it.isRegistered) {
                    return it.cellSignalStrength
                }
            }
        }
        return null
    }

    @SuppressLint("MissingPermission")
    fun getCdmaCellLocation(): CdmaCellLocation? {
        // It yields null when the current location is not a CDMA one or when location permission
        // is missing.
        return (telephonyManager?.cellLocation as? CdmaCellLocation)?.takeIf {
            permissionChecker.hasLocationPermission()
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmCellIdentity(cellsInfo: List<CellInfo>): CellIdentityGsm? {
        if (deviceSdk.isAtLeastApi17()) {
            cellsInfo.forEach {
                if (it is CellInfoGsm && it.isRegistered) {
                    return it.cellIdentity
                }
            }
        }
        return null
    }

    fun getSimOperator(): String? {
        return this.telephonyManager?.simOperator
    }

    fun getSimOperatorName(): String? {
        return this.telephonyManager?.simOperatorName
    }

    fun isNetworkRoaming(): Boolean {
        // It reports not roaming when there is no manager.
        return this.telephonyManager?.isNetworkRoaming ?: false
    }
}
