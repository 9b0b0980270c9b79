/*
 * Builds one snapshot of the device and its network for each telephony subscription and reports
 * them together as one result. run first reads the values every snapshot shares: the time, the
 * network type, the public IP and the traffic delta. snapshot then gathers what belongs to one
 * subscription, from its own telephony wrapper and phone-state repository, through the helper
 * methods below. The task is completed before the result goes to the event sink.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.media.AudioManager
import android.os.Build
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.ServiceState
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.raltatia.sdk.data.job.JobType
import org.json.JSONArray

/**
 * The CORE job: one snapshot of the device and its network per subscription (service state,
 * cells, subscription, Wi-Fi, DHCP, network capabilities, battery, screen, eSIM, 5G, public IP,
 * traffic since the last snapshot, location, settings and permissions), reported together as a
 * [MultiResultItem] of [CoreResultItem]s.
 */
@SuppressLint("MissingPermission", "NewApi")
@Suppress("DEPRECATION")
class MetricsJob(
    private val deviceSdk: DeviceSdk,
    private val clockProvider: ClockProvider,
    private val appVersionProvider: AppVersionProvider,
    private val locationRepository: LocationDataProvider,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonySubscriptions: SlotInfoProvider,
    private val telephonyManagerProvider: TelephonyManagerProvider,
    private val phoneStateRepositories: List<PhoneStateRepository>,
    private val telephonyFactory: TelephonyFactory,
    private val permissionChecker: PermissionsRepository,
    private val deviceSettingsReader: DeviceSettingsReader,
    private val sdkVersion: String,
    private val databaseVersion: Int,
    private val deviceStateSource: DeviceStateSource,
    private val fiveGExtractorDependencies: FiveGExtractorDependencies,
    private val wifiStatusCollectorFactory: WifiStatusCollectorFactory,
    private val dhcpSource: DhcpSource,
    private val dateTimeRepository: DateTimeRepository,
    private val networkCapability: NetworkCapability,
    private val batteryInfo: BatteryInfo,
    private val locationSettingsRepository: LocationSettingsRepository,
    private val lteReflectionCollectorFactory: LteReflectionCollectorFactory,
    private val screenStateChecker: ScreenStateReader,
    private val esimInfoCollector: EsimInfoCollector?,
    private val publicIpRepository: DevicePublicIpRepository,
    private val dataUsageCollector: DataUsageCollector,
    private val networkRegistrationInfoJson: NetworkRegistrationInfoJson,
    private val audioManager: AudioManager?,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    // The CORE type's name is both the job name and the jobType of every item.
    private val jobName = JobType.CORE.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        // One time and one network type are taken for the whole run, so every item's time,
        // timeOfResult and location age refer to the same instant.
        val now = dateTimeRepository.currentTimeMillis()
        // Started before the snapshots, each of which then reads its state into locationSettings.
        locationSettingsRepository.start()
        val networkType = networkStateRepository.networkType
        // Without a public IP snapshot, publicIp stays null and nothing is stored. Otherwise the
        // new PublicIpInfo, stamped with now, the network type and the not-VPN flag, is stored
        // first. The copy handed to the items then carries the last public IPs, read after that
        // store.
        val publicIp = publicIpRepository.getConfigSnapshot()?.let { ip ->
            PublicIpInfo(ip, now, networkType, networkCapability.hasNotVpnCapability()).also {
                publicIpRepository.storePublicIp(it)
            }
        }?.copy(lastPublicIps = publicIpRepository.getLastPublicIps())
        // Read once per run and shared, so with two subscriptions both items carry the same delta.
        val trafficDelta = dataUsageCollector.collect()
        // The managers are keyed by subscription id. With none, the platform's default
        // subscription id is used, so the result always holds at least one item.
        val subscriptionIds = telephonyManagerProvider.getTelephonyManagers().keys
            .ifEmpty { setOf(SubscriptionManager.getDefaultSubscriptionId()) }

        // One CoreResultItem per subscription id, in the set's order; each gets the same job id,
        // task fields and time.
        val items = subscriptionIds.map { subscriptionId ->
            snapshot(taskId, taskName, dataEndpoint, now, networkType, subscriptionId, publicIp, trafficDelta)
        }
        val result = MultiResultItem(getJobId(), taskId, taskName, jobName, dataEndpoint, now, items)
        super.completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    private fun snapshot(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        now: Long,
        networkType: Int,
        subscriptionId: Int,
        publicIp: PublicIpInfo?,
        trafficDelta: DataTrafficDelta
    ): CoreResultItem {
        // Each subscription gets its own telephony wrapper. A null telephonyManager leaves the
        // network id, the telephony details and the SIM carrier info null.
        val telephony = telephonyFactory.create(subscriptionId)
        val telephonyManager = telephony.telephonyManager
        // On API 30 and above this takes the repository whose manager serves this subscription.
        // Otherwise, or with no match, it takes the first in the list, and with an empty list the
        // factory's. For example, on API 29 with repositories for subscriptions 1 and 2, both
        // items read the first. A null result leaves service state, signal, display info and
        // channel config null.
        val phoneState = phoneStateRepositories.firstOrNull {
            deviceSdk.isAtLeastApi30() && it.telephonyManager.subscriptionId == subscriptionId
        } ?: phoneStateRepositories.firstOrNull() ?: telephonyFactory.phoneStateRepository
        val serviceState = phoneState?.serviceState
        val cells = telephony.getCellsInfo()
        // The task context supplies the config revision, id, hash and cohort recorded on the item.
        val config = getTaskContext()
        return CoreResultItem(
            id = getJobId(), taskId = taskId, taskName = taskName, jobType = jobName,
            dataEndpoint = dataEndpoint, timeOfResult = now,
            time = now,
            name = taskName,
            androidSdk = deviceSdk.apiLevel,
            androidVersion = Build.VERSION.RELEASE,
            appVersionCode = appVersionProvider.appVersionCode(),
            dcVersionCode = sdkVersion,
            dbVersionCode = databaseVersion,
            reportConfigRevision = config.metaId,
            reportConfigId = config.configId,
            configHash = config.configHash,
            cohortId = config.cohortId,
            networkConnectionType = networkType,
            cellsInfo = JSONArray(cells.map { CellInfoBase.toJson(it, clockProvider) }).toString(),
            dataSettings = deviceSettingsReader.read(),
            serviceState = serviceState?.let { serviceStateInfo(it, telephony, phoneState.serviceStateTime) },
            permissions = PermissionsInfo(
                permissionChecker.hasReadPhoneStatePermission(),
                permissionChecker.hasFineLocationPermission(),
                permissionChecker.hasLocationPermission(),
                permissionChecker.hasBackgroundPermission()
            ),
            location = locationRepository.location.takeIf { it.isValid() }?.let {
                // Only a fix that passes isValid is reported. The value after accuracy is now
                // minus the fix time, so now 10_000 and time 7_000 give 3_000.
                LocationInfo(
                    it.latitude, it.longitude, it.altitude, it.accuracy, now - it.time, it.isMock,
                    it.speed, it.time, it.provider
                )
            },
            locationSettings = locationSettingsRepository.state,
            subscription = subscription(subscriptionId, telephonyManager),
            telephony = telephonyManager?.let { telephonyDetails(telephony, it) },
            appStandby = AppStandbyInfo(
                deviceStateSource.isAppInactive, deviceStateSource.isAppInForeground,
                deviceStateSource.isDeviceIdle, deviceStateSource.isPowerSaveMode, deviceStateSource.standbyBucket
            ),
            experimental = fiveGExtractorDependencies.fiveGExtractorFactory
                .extract(serviceState, phoneState?.signalStrength, telephony.getNetworkType().toString()).toString(),
            wifi = wifiStatusCollectorFactory.collect(),
            dhcp = DhcpDetails(
                dhcpSource.dns1, dhcpSource.dns2, dhcpSource.gateway, dhcpSource.ipAddress,
                dhcpSource.leaseDuration, dhcpSource.netmask, dhcpSource.serverAddress
            ),
            networkCapabilities = networkCapabilities(),
            battery = BatteryDetails(
                batteryInfo.level, batteryInfo.scale, batteryInfo.health, batteryInfo.pluggedState,
                batteryInfo.batteryStatus, batteryInfo.technology, batteryInfo.temperature,
                batteryInfo.voltage, batteryInfo.isPresent
            ),
            gsmCell = telephony.getGsmCellIdentity(cells)?.let { id ->
                val signal = telephony.getGsmSignalStrength(cells)
                // GSM, LTE, CDMA and WCDMA details are built only when the cell list yields an
                // identity of that kind. A missing signal strength leaves just the signal fields
                // null.
                GsmCellDetails(
                    id.cid, id.lac, id.mccString, id.mncString, id.arfcn, id.bsic,
                    signal?.asuLevel, signal?.dbm, signal?.level
                )
            },
            lteCell = telephony.getLteCellIdentity(cells)?.let { id ->
                val signal = telephony.getLteSignalStrength(cells)
                // The connection status comes from the first registered cell in the whole list,
                // which need not be the LTE cell.
                LteCellDetails(
                    id.ci, id.pci, id.tac, id.mccString, id.mncString, id.earfcn,
                    signal?.asuLevel, signal?.rsrq, signal?.rssnr, signal?.dbm, signal?.level,
                    signal?.timingAdvance, cells.firstOrNull { it.isRegistered }?.cellConnectionStatus
                )
            },
            cdmaCell = telephony.getCdmaCellIdentity(cells)?.let { id ->
                val signal = telephony.getCdmaSignalStrength(cells)
                CdmaCellInfo(
                    id.basestationId, id.systemId, id.networkId, id.latitude, id.longitude,
                    signal?.asuLevel, signal?.cdmaDbm, signal?.cdmaEcio,
                    signal?.cdmaLevel, signal?.evdoDbm, signal?.evdoEcio, signal?.evdoLevel, signal?.evdoSnr
                )
            },
            wcdmaCell = telephony.getWcdmaCellIdentity(cells)?.let { id ->
                val signal = telephony.getWcdmaSignalStrength(cells)
                WcdmaCellInfo(
                    id.cid, id.lac, id.mccString, id.mncString, id.psc, id.uarfcn,
                    signal?.asuLevel, signal?.dbm, signal?.level
                )
            },
            simCarrierInfo = telephonyManager?.takeIf { deviceSdk.isAtLeastQ() }?.let {
                // SIM carrier ids are read only from Q. The id names are turned into strings and
                // stay null when absent.
                SimCarrierInfo(
                    it.simCarrierId, it.simCarrierIdName?.toString(),
                    it.simSpecificCarrierId, it.simSpecificCarrierIdName?.toString()
                )
            },
            lteSignalInfo = lteReflectionCollectorFactory.collect(phoneState?.signalStrength, deviceSdk),
            screenStateInfo = ScreenState(screenStateChecker.isScreenOn(), screenStateChecker.isScreenLocked()),
            esimInfo = esimInfoCollector?.collect(),
            signalStrengthInfo = phoneState?.signalStrength?.let { signal ->
                val gsm = signal.getCellSignalStrengths(CellSignalStrengthGsm::class.java).firstOrNull()
                // Unlike the cell details above, these come from the phone state's SignalStrength,
                // using its first GSM and first CDMA entry. signal.toString() keeps the whole
                // reading as text.
                val cdma = signal.getCellSignalStrengths(CellSignalStrengthCdma::class.java).firstOrNull()
                SignalStrengthInfo(
                    gsm?.asuLevel, gsm?.bitErrorRate, cdma?.cdmaDbm, cdma?.cdmaEcio,
                    cdma?.evdoDbm, cdma?.evdoEcio, cdma?.evdoSnr, signal.toString(), phoneState.signalStrengthTime
                )
            },
            displayNetworkInfo = phoneState?.telephonyDisplayInfo?.let {
                // Display info and physical channel config each carry the time the phone state
                // recorded them.
                DisplayInfo(it.networkType, it.overrideNetworkType, phoneState.displayInfoTime)
            },
            physicalChannelConfigInfo = phoneState?.config?.let { PhysicalChannelConfig(it, phoneState.configTime) },
            publicIpInfo = publicIp,
            dataTrafficDelta = trafficDelta,
            elapsedRealTimeMs = clockProvider.refresh(),
            audioModeValue = audioManager?.mode
        )
    }

    // Carrier aggregation is matched in ServiceState's text. When the pattern finds a match, group
    // 1 reading true in any case gives true and other text gives false; no match gives null.
    private fun serviceStateInfo(serviceState: ServiceState, telephony: TelephonyInfo, updateTime: Long?) =
        ServiceStateInfo(
            isManual = serviceState.isManualSelection,
            operatorAlphaLong = serviceState.operatorAlphaLong,
            operatorNumeric = serviceState.operatorNumeric,
            roaming = serviceState.roaming,
            state = serviceState.state,
            usingCarrierAggregation = telephony.carrierAggregationPattern.matcher(serviceState.toString())
                .takeIf { it.find() }?.group(1)?.toBoolean(),
            stringValue = serviceState.toString(),
            cellBandwidths = if (deviceSdk.isAtLeastApi24() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Needs both API checks to pass. The bandwidths are joined with commas, so [20000,
                // 10000] gives "20000,10000".
                serviceState.cellBandwidths.joinToString(",")
            } else null,
            updateTime = updateTime,
            networkRegistrationInfo = networkRegistrationInfoJson.toJson(serviceState)
        )

    // The slot-based fields need a slot for the subscription, and with none the carrier name, data
    // roaming and display name stay null. Data roaming is stored as 1 or 0. Each is…Sim flag
    // compares this id with a platform default, so one subscription can be several at once.
    private fun subscription(subscriptionId: Int, telephonyManager: TelephonyManager?): SubscriptionDetails {
        val slotIndex = telephonySubscriptions.getSlotLac(subscriptionId)
        return SubscriptionDetails(
            activeCount = telephonySubscriptions.subscriptionIds.size,
            carrierName = slotIndex?.let { telephonySubscriptions.getCarrierNameForSlot(it) },
            dataRoaming = slotIndex?.let { telephonySubscriptions.isSlotRoaming(it) }?.let { if (it) 1 else 0 },
            displayName = slotIndex?.let { telephonySubscriptions.getOperatorNameForSlot(it) },
            subscriptionId = subscriptionId,
            isDataSim = subscriptionId == SubscriptionManager.getDefaultDataSubscriptionId(),
            isDefaultSim = subscriptionId == SubscriptionManager.getDefaultSubscriptionId(),
            isSmsSim = subscriptionId == SubscriptionManager.getDefaultSmsSubscriptionId(),
            isVoiceSim = subscriptionId == SubscriptionManager.getDefaultVoiceSubscriptionId(),
            mccMncList = null,
            networkId = telephonyManager?.simOperator,
            slotIndex = slotIndex,
            cardId = null,
            isEmbedded = null,
            activeDataId = SubscriptionManager.getDefaultDataSubscriptionId()
        )
    }

    // Fields gated by API level are null on older devices: modem counts below 30,
    // isDataConnectionAllowed below 31 and isDataCapable below 33 (TIRAMISU).
    private fun telephonyDetails(telephony: TelephonyInfo, telephonyManager: TelephonyManager): TelephonyDetails {
        // Turns only a SecurityException into null. It wraps just the data-connection query, so an
        // exception elsewhere propagates out of run.
        fun <T> read(block: () -> T): T? = try {
            block()
        } catch (e: SecurityException) {
            null
        }
        return TelephonyDetails(
            callState = telephony.callState,
            dataActivity = telephony.getDataActivity(),
            dataState = telephony.getDataState(),
            isNetworkRoaming = telephony.isNetworkRoaming(),
            capabilitySlicingSupported = null,
            networkId = telephony.getNetworkOperator(),
            networkIdSim = telephony.getSimOperator(),
            networkName = telephonyManager.networkOperatorName,
            networkNameSim = telephony.getSimOperatorName(),
            networkType = telephony.getNetworkType(),
            voiceNetworkType = telephony.getVoiceNetworkType(),
            activeModemCount = if (deviceSdk.isAtLeastApi30()) telephonyManager.activeModemCount else null,
            supportedModemCount = if (deviceSdk.isAtLeastApi30()) telephonyManager.supportedModemCount else null,
            isDataCapable = if (deviceSdk.apiLevel >= Build.VERSION_CODES.TIRAMISU) telephonyManager.isDataCapable else null,
            isDataConnectionAllowed = if (deviceSdk.isAtLeastApi31()) read { telephonyManager.isDataConnectionAllowed } else null,
            dataDisabledReasons = null
        )
    }

    // The arguments are positional, so their order must match NetworkCapabilitiesInfo's
    // constructor. Swapping two Boolean flags still compiles but records the wrong capability.
    private fun networkCapabilities() = with(networkCapability) {
        NetworkCapabilitiesInfo(
            hasCaptivePortalCapability(), hasCbsCapability(), hasDunCapability(), hasEimsCapability(),
            hasForegroundCapability(), hasFotaCapability(), hasIaCapability(), hasImsCapability(),
            hasInternetCapability(), hasMmsCapability(), hasRcsCapability(), hasSuplCapability(),
            hasWifiP2pCapability(), hasXcapCapability(), hasNotCongestedCapability(), hasNotMeteredCapability(),
            hasNotRestrictedCapability(), hasNotRoamingCapability(), hasNotSuspendedCapability(),
            hasNotVpnCapability(), hasTrustedCapability(), hasValidatedCapability(), hasBluetoothTransport(),
            hasCellularTransport(), hasEthernetTransport(), hasLowpanTransport(), hasVpnTransport(),
            hasWifiTransport(), hasWifiAwareTransport(), upstreamBandwidthKbps(), downstreamBandwidthKbps(),
            hasEnterpriseCapability(), hasHeadUnitCapability()
        )
    }
}
