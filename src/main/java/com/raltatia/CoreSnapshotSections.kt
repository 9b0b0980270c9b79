/*
 * Defines the data sections of a CORE snapshot that CoreResultItem carries, one data class per
 * source. Nearly every field is nullable, so a value the device could not supply stays null
 * instead of taking a default; ServiceStateInfo is the only class with non-null fields. As data
 * classes they compare and hash by all fields. CoreResultItemSerializer builds each by position,
 * so field order here must match its argument lists.
 */
package com.raltatia

// The sections of a CORE snapshot (CoreResultItem), one per source it reads.

data class DataSettingsInfo(val dataEnabled: Boolean?, val preferredNetworkMode: Int?, val adaptiveConnectivityEnabled: Boolean?)

/**
 * isManual, roaming, state and stringValue are non-null. The serializer builds this section only
 * when SS_IS_MANUAL is present, and then requires the other three keys.
 */
data class ServiceStateInfo(
    val isManual: Boolean,
    val operatorAlphaLong: String?,
    val operatorNumeric: String?,
    val roaming: Boolean,
    val state: Int,
    val usingCarrierAggregation: Boolean?,
    val stringValue: String,
    val cellBandwidths: String?,
    val updateTime: Long?,
    val networkRegistrationInfo: String?
)

/**
 * Unlike the other sections' booleans, these are stored as JSON booleans instead of 1/0 and are
 * read back with flag.
 */
data class PermissionsInfo(
    val readPhoneState: Boolean?,
    val accessFineLocation: Boolean?,
    val accessCoarseLocation: Boolean?,
    val accessBackgroundLocation: Boolean?
)

/**
 * Every field is nullable, yet an instance read back by the serializer always has latitude and
 * longitude. It is built only when LATITUDE is present, and LONGITUDE is read with getDouble.
 */
data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val accuracy: Float?,
    val age: Long?,
    val mockingEnabled: Boolean?,
    val speed: Float?,
    val time: Long?,
    val provider: String?
)

/**
 * The serializer always builds this section, so after a round trip it is never null, though every
 * field in it may be.
 */
data class SubscriptionDetails(
    val activeCount: Int?,
    val carrierName: String?,
    val dataRoaming: Int?,
    val displayName: String?,
    val subscriptionId: Int?,
    val isDataSim: Boolean?,
    val isDefaultSim: Boolean?,
    val isSmsSim: Boolean?,
    val isVoiceSim: Boolean?,
    val mccMncList: String?,
    val networkId: String?,
    val slotIndex: Int?,
    val cardId: Int?,
    val isEmbedded: Boolean?,
    val activeDataId: Int?
)

/**
 * Its booleans are stored as 1/0, so any stored int other than 1 reads back as false, not null.
 */
data class TelephonyDetails(
    val callState: Int?,
    val dataActivity: Int?,
    val dataState: Int?,
    val isNetworkRoaming: Boolean?,
    val capabilitySlicingSupported: Boolean?,
    val networkId: String?,
    val networkIdSim: String?,
    val networkName: String?,
    val networkNameSim: String?,
    val networkType: Int?,
    val voiceNetworkType: Int?,
    val activeModemCount: Int?,
    val supportedModemCount: Int?,
    val isDataCapable: Boolean?,
    val isDataConnectionAllowed: Boolean?,
    val dataDisabledReasons: String?
)

data class AppStandbyInfo(
    val isAppInactive: Boolean?,
    val isForegroundProcess: Boolean?,
    val isDeviceIdle: Boolean?,
    val isPowerSaveMode: Boolean?,
    val standbyBucket: Int?
)

/**
 * Only this section gives every field a null default, so it can be built with named arguments for
 * just the values at hand; the serializer still passes all of them by position.
 */
data class WifiDetails(
    val bssid: String? = null,
    val frequency: Int? = null,
    val ssid: String? = null,
    val hiddenSsid: Boolean? = null,
    val linkSpeed: Int? = null,
    val rssi: Int? = null,
    val ip: Int? = null,
    val supplicantState: String? = null,
    val capabilities: String? = null,
    val centerFrequency0: Int? = null,
    val centerFrequency1: Int? = null,
    val channelWidth: Int? = null,
    val scanFrequency: Int? = null,
    val is80211mc: Boolean? = null,
    val isPasspoint: Boolean? = null,
    val level: Int? = null,
    val operatorName: String? = null,
    val venueName: String? = null,
    val scanAge: Long? = null,
    val wifiOn: Boolean? = null,
    val standard: Int? = null,
    val subscriptionId: Int? = null
)

data class DhcpDetails(
    val dns1: Int?,
    val dns2: Int?,
    val gateway: Int?,
    val ipAddress: Int?,
    val leaseDuration: Int?,
    val netmask: Int?,
    val serverAddress: Int?
)

/**
 * Most fields are Boolean?, with the two bandwidth Ints near the end. Because the serializer
 * passes them by position, swapping two booleans here would swap their meanings after reading
 * without any compile error.
 */
data class NetworkCapabilitiesInfo(
    val isCaptivePortal: Boolean?,
    val isCbsAvailable: Boolean?,
    val isDunAvailable: Boolean?,
    val isEimsAvailable: Boolean?,
    val isForegroundApps: Boolean?,
    val isFotaAvailable: Boolean?,
    val isIaAvailable: Boolean?,
    val isImsAvailable: Boolean?,
    val isInternetAvailable: Boolean?,
    val isMmsAvailable: Boolean?,
    val isRcsAvailable: Boolean?,
    val isSuplAvailable: Boolean?,
    val isWifiP2pAvailable: Boolean?,
    val isXcapAvailable: Boolean?,
    val isNotCongested: Boolean?,
    val isNotMetered: Boolean?,
    val isNotRestricted: Boolean?,
    val isNotRoaming: Boolean?,
    val isNotSuspended: Boolean?,
    val isNotVpn: Boolean?,
    val isTrusted: Boolean?,
    val isValidated: Boolean?,
    val isTransportBluetooth: Boolean?,
    val isTransportCellular: Boolean?,
    val isTransportEthernet: Boolean?,
    val isTransportLowpan: Boolean?,
    val isTransportVpn: Boolean?,
    val isTransportWifi: Boolean?,
    val isTransportWifiAware: Boolean?,
    val upstreamBandwidthKbps: Int?,
    val downstreamBandwidthKbps: Int?,
    val isNetworkEnterprise: Boolean?,
    val isConnectedToHeadUnit: Boolean?
)

/**
 * No percentage is kept: level and scale are stored as read and both are nullable, so a ratio
 * needs both present and a non-zero scale.
 */
data class BatteryDetails(
    val level: Int?,
    val scale: Int?,
    val health: Int?,
    val plugged: Int?,
    val status: Int?,
    val technology: String?,
    val temperature: Int?,
    val voltage: Int?,
    val present: Boolean?
)

/**
 * mcc and mnc are kept as strings in the GSM, LTE and WCDMA sections, so leading zeros survive.
 */
data class GsmCellDetails(
    val cid: Int?, val lac: Int?, val mcc: String?, val mnc: String?, val arfcn: Int?, val bsic: Int?,
    val asu: Int?, val dbm: Int?, val level: Int?
)

data class LteCellDetails(
    val ci: Int?, val pci: Int?, val tac: Int?, val mcc: String?, val mnc: String?, val earfcn: Int?,
    val asu: Int?, val rsrq: Int?, val rssnr: Int?, val dbm: Int?, val level: Int?, val timingAdvance: Int?,
    val connectionStatus: Int?
)

/**
 * CDMA position is a pair of Int fields, unlike the Double pair in LocationInfo.
 */
data class CdmaCellInfo(
    val baseStationId: Int?, val systemId: Int?, val networkId: Int?, val latitude: Int?, val longitude: Int?,
    val cdmaAsu: Int?, val cdmaDbm: Int?, val cdmaEcio: Int?, val cdmaLevel: Int?,
    val evdoDbm: Int?, val evdoEcio: Int?, val evdoLevel: Int?, val evdoSnr: Int?
)

data class WcdmaCellInfo(
    val cid: Int?, val lac: Int?, val mcc: String?, val mnc: String?, val psc: Int?, val uarfcn: Int?,
    val asu: Int?, val dbm: Int?, val level: Int?
)

data class SimCarrierInfo(val carrierId: Int?, val carrierName: String?, val specificCarrierId: Int?, val specificCarrierName: String?)

data class LteSignalInfo(val rsrp: Int?, val rsrq: Int?, val rssnr: Int?, val cqi: Int?)

data class ScreenState(val screenOn: Boolean?, val screenLocked: Boolean?)

data class EsimInfo(val enabled: Boolean?, val osVersion: String?, val cardIdForDefaultEuicc: Int?)

data class SignalStrengthInfo(
    val gsmSignalStrength: Int?, val gsmBitErrorRate: Int?, val cdmaDbm: Int?, val cdmaEcio: Int?,
    val evdoDbm: Int?, val evdoEcio: Int?, val evdoSnr: Int?, val signalStrengthString: String?, val time: Long?
)

data class DisplayInfo(val networkType: Int?, val overrideNetworkType: Int?, val updateTime: Long?)

data class PhysicalChannelConfig(val configString: String?, val timestamp: Long?)

/**
 * Holds an interval, delta counters and total counters for Wi-Fi and cellular, all Long? and all
 * passed by position. Their order must match the serializer's argument list exactly. The total
 * byte counters come last and in a different order from the delta byte counters, which come first.
 */
data class DataTrafficDelta(
    val interval: Long?,
    val txBytesWifi: Long?, val rxBytesWifi: Long?, val txBytesCell: Long?, val rxBytesCell: Long?,
    val txDropsWifi: Long?, val txPacketsWifi: Long?, val txDropsCell: Long?, val txPacketsCell: Long?,
    val rxDropsWifi: Long?, val rxPacketsWifi: Long?, val rxDropsCell: Long?, val rxPacketsCell: Long?,
    val totalTxDropsWifi: Long?, val totalTxPacketsWifi: Long?, val totalTxDropsCell: Long?, val totalTxPacketsCell: Long?,
    val totalRxDropsWifi: Long?, val totalRxPacketsWifi: Long?, val totalRxDropsCell: Long?, val totalRxPacketsCell: Long?,
    val totalRxBytesCell: Long?, val totalRxBytesWifi: Long?, val totalTxBytesCell: Long?, val totalTxBytesWifi: Long?
)
