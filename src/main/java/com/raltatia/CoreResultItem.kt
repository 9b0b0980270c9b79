/*
 * Carries one CORE snapshot: the JobResult identity fields, scalar device values and one nullable
 * section per source. Both outputs go through TelemetryMapper, which turns the item into a flat
 * key-value map. toJson wraps that map in a new JSONObject, and applyExtras copies it into an
 * object it is given. CoreResultItemSerializer rebuilds an item from those same keys, so any key
 * TelemetryMapper writes or renames must be matched there.
 */
package com.raltatia

import org.json.JSONObject

/**
 * One CORE snapshot of the device and its network for one subscription, as TelemetryMapper
 * flattens it. Each section is null when its source could not be read.
 */
class CoreResultItem(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val time: Long,
    val name: String,
    val androidSdk: Int,
    val androidVersion: String?,
    val appVersionCode: Long,
    val dcVersionCode: String,
    val dbVersionCode: Int,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val cohortId: String,
    val networkConnectionType: Int,
    val cellsInfo: String?,
    val dataSettings: DataSettingsInfo?,
    val serviceState: ServiceStateInfo?,
    val permissions: PermissionsInfo?,
    val location: LocationInfo?,
    val locationSettings: LocationSettings?,
    val subscription: SubscriptionDetails?,
    val telephony: TelephonyDetails?,
    val appStandby: AppStandbyInfo?,
    val experimental: String?,
    val wifi: WifiDetails?,
    val dhcp: DhcpDetails?,
    val networkCapabilities: NetworkCapabilitiesInfo?,
    val battery: BatteryDetails?,
    val gsmCell: GsmCellDetails?,
    val lteCell: LteCellDetails?,
    val cdmaCell: CdmaCellInfo?,
    val wcdmaCell: WcdmaCellInfo?,
    private val simCarrierInfo: SimCarrierInfo?,
    private val lteSignalInfo: LteSignalInfo?,
    private val screenStateInfo: ScreenState?,
    private val esimInfo: EsimInfo?,
    private val signalStrengthInfo: SignalStrengthInfo?,
    private val displayNetworkInfo: DisplayInfo?,
    private val physicalChannelConfigInfo: PhysicalChannelConfig?,
    private val publicIpInfo: PublicIpInfo?,
    private val dataTrafficDelta: DataTrafficDelta?,
    private val elapsedRealTimeMs: Long,
    private val audioModeValue: Int?
) : JobResult() {
    // The sections held in private constructor properties are reachable only through these
    // getters, each returning the stored value unchanged, null included.
    fun simCarrier() = simCarrierInfo
    fun lteSignal() = lteSignalInfo
    fun screenState() = screenStateInfo
    fun esim() = esimInfo
    fun signalStrength() = signalStrengthInfo
    fun displayInfo() = displayNetworkInfo
    fun physicalChannelConfig() = physicalChannelConfigInfo
    fun publicIp() = publicIpInfo
    fun trafficDelta() = dataTrafficDelta
    fun elapsedRealTime() = elapsedRealTimeMs
    fun audioMode() = audioModeValue

    /** The flattened fields, as uploaded. */
    fun toJson(): JSONObject = JSONObject(TelemetryMapper().convert(this))

    // A new TelemetryMapper converts the item on every call. Each key is put into the caller's
    // object, replacing a value already held under that name; with org.json a null value removes
    // the key instead of storing it.
    override fun applyExtras(jsonObject: JSONObject) {
        TelemetryMapper().convert(this).forEach { (key, value) -> jsonObject.put(key, value) }
    }
}
