/*
 * Builds a ready-to-run Job for each JobType, wiring it to the collaborators it needs. Almost
 * every collaborator is read from a nullable slot on the AppComponents held as serviceLocator, or
 * on AppGraph.current; when the slot is empty, the object is built, written back and reused by
 * every later call. As a result, the first job that needs a collaborator fixes the instance that
 * all later jobs get. Callers enter through createTaskByName, which turns a name into a JobType,
 * or through createTask directly. The three send-results types are routed to createSendResultsJob,
 * which assembles the shared results uploader and its mapper tree.
 */
package com.raltatia

import android.app.KeyguardManager
import android.content.Context
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.common.network.NetworkResource
import com.raltatia.sdk.data.database.upgrade.DatabaseVersions
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.traceroute.Traceroute
import com.raltatia.sdk.domain.ConfigUpdater

/**
 * Keeps no state of its own: every cached collaborator lives in serviceLocator or AppGraph.current
 * fields, so two JobFactory instances over the same AppComponents hand out the same shared
 * objects, and clearing a slot there forces the next access here to rebuild it.
 */
class JobFactory(@JvmField val serviceLocator: AppComponents) {

    /**
     * Builds the ConnectionSwitcherFactory only on first use and stores it in serviceLocator. The
     * download, upload and latency branches of createTask all call this, so those three job kinds
     * receive one shared instance.
     */
    fun getConnectionSwitcherFactory(): ConnectionSwitcherFactory {
        return serviceLocator.connectionSwitcherFactory ?: ConnectionSwitcherFactory(
            serviceLocator.networkStateRepository,
            serviceLocator.telephonyFactory
        ).let {
            serviceLocator.connectionSwitcherFactory = it
            it
        }
    }

    /**
     * Reports the version of the last DatabaseVersions constant in declaration order, not the
     * largest value. For example, constants declared with versions 1, 2, 3 give 3, but declaring
     * them as 1, 3, 2 would give 2, so new versions must be appended last. CORE, DAILY and
     * REFLECTION jobs receive this number.
     */
    fun latestDatabaseVersion(): Int = DatabaseVersions.values()
        .last()
        .version

    /**
     * Assembled on the first read and then returned from serviceLocator on every later read. The
     * DeviceIpResolver has its own cache slot, so if only the repository slot is later cleared,
     * the rebuilt repository reuses the existing resolver. CORE, PUBLIC_IP and
     * FRESH_LOCATION_OR_WIFI_IP jobs all receive the instance cached here.
     */
    val devicePublicIpRepository: DevicePublicIpRepository
        get() {
            if (serviceLocator.devicePublicIpRepository == null) {
                val configRepository = serviceLocator.configRepository()
                val deviceIpResolver =
                    serviceLocator.deviceIpResolver ?: DeviceIpResolver(
                        InetAddressProvider(),
                        HostnameResolver()
                    ).also { serviceLocator.deviceIpResolver = it }

                serviceLocator.devicePublicIpRepository =
                    DevicePublicIpRepository(
                        configRepository,
                        deviceIpResolver,
                        serviceLocator.sdkSettings()
                    )
            }
            // Safe to assert non-null because the branch above fills the slot whenever it was
            // empty on entry.
            return serviceLocator.devicePublicIpRepository!!
        }

    /**
     * Returns a fixed string literal, passed unchanged to CORE, DAILY and REFLECTION jobs
     * alongside latestDatabaseVersion.
     */
    fun getSdkVersion(): String = "80.4.5"

    /**
     * Every job built by createTask, including send-results jobs, receives the JobIdFactory cached
     * here, so ids from all job types come from one object once the slot is filled.
     */
    val jobIdFactory: JobIdFactory
        get() {
            val jobIdFactory =
                serviceLocator.jobIdFactory ?: JobIdFactory()
                    .also { serviceLocator.jobIdFactory = it }
            return jobIdFactory
        }

    /**
     * Shared by the download, upload and latency jobs. The mapper turns a
     * SpeedMeasurementResult.Kind into a LatencyResultItem that may be null.
     */
    val latencyResultItemMapper:
        ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?>
        get() {
            val latencyResultItemMapper =
                serviceLocator.latencyResultItemMapper ?: LatencyResultItemMapper()
                    .also { serviceLocator.latencyResultItemMapper = it }
            return latencyResultItemMapper
        }

    /**
     * The shared instance is a ConnectivityCapabilityChecker built from the connectivity manager,
     * permission checker and clock. CORE and PUBLIC_IP jobs receive the same cached object.
     */
    val networkCapability: NetworkCapability
        get() {
            val networkCapability =
                serviceLocator.networkCapability ?: ConnectivityCapabilityChecker(
                    serviceLocator.connectivityManager,
                    serviceLocator.permissionChecker,
                    serviceLocator.clockProvider
                ).also { serviceLocator.networkCapability = it }
            return networkCapability
        }

    /**
     * Built with the crash reporter and cached on first use. Download, upload and latency jobs
     * share it.
     */
    val speedTestConfigMapper: SpeedTestConfigMapper
        get() {
            val speedTestConfigMapper =
                serviceLocator.speedTestConfigMapper ?: SpeedTestConfigMapper(serviceLocator.crashReporter())
                    .also { serviceLocator.speedTestConfigMapper = it }
            return speedTestConfigMapper
        }

    /**
     * One TestFactory is shared by the download, upload, latency, UDP, UDP_PLUS and VIDEO jobs.
     * Its constructor arguments are only gathered while the slot is empty, so swapping one of them
     * in serviceLocator afterwards does not reach the cached factory until the testFactory slot
     * itself is cleared.
     */
    val testFactory: TestFactory
        get() {
            if (serviceLocator.testFactory == null) {
                val application = serviceLocator.application
                val permissionChecker = serviceLocator.permissionChecker
                val eventLogFactory = serviceLocator.eventLogFactory
                val sampler = serviceLocator.sampler
                val serviceStateMonitorFactory = serviceLocator.serviceStateMonitorFactory
                // Cached in its own slot, but this expression only runs while the testFactory slot
                // is empty. An existing TestFactory therefore keeps whichever provider it was
                // built with.
                val testNetworkTypeProvider =
                    serviceLocator.testNetworkTypeProvider ?: TestNetworkTypeProvider(
                        application,
                        serviceLocator.telephonyFactory.telephonyManagerHolder.telephonyManager,
                        serviceLocator.permissionChecker,
                        serviceLocator.clockProvider
                    ).also { serviceLocator.testNetworkTypeProvider = it }
                // The NetworkResource is cached separately from the ResourceGetterDependencies that wraps it. If the
                // ResourceGetterDependencies slot is later cleared, the next ResourceGetterDependencies built here reuses the existing
                // NetworkResource.
                val videoResourceGetterDependencies =
                    serviceLocator.videoResourceGetterDependencies ?: ResourceGetterDependencies(
                        serviceLocator.networkStateProvider,
                        serviceLocator.networkResource ?: NetworkResource()
                            .also { serviceLocator.networkResource = it }
                    ).also { serviceLocator.videoResourceGetterDependencies = it }

                // The telephony manager is read from telephonyFactory's holder at build time, so
                // the TestFactory keeps the manager that was current when it was created.
                serviceLocator.testFactory = TestFactory(
                    application,
                    permissionChecker,
                    eventLogFactory,
                    sampler,
                    serviceStateMonitorFactory,
                    testNetworkTypeProvider,
                    videoResourceGetterDependencies,
                    serviceLocator.networkStateProvider,
                    serviceLocator.networkStateRepository,
                    serviceLocator.telephonyFactory.telephonyManagerHolder.telephonyManager,
                    serviceLocator.dateTimeRepository
                )
            }
            // Non-null at this point because the block above assigns the slot whenever it was
            // empty.
            return serviceLocator.testFactory!!
        }

    /**
     * Returns null when JobType.fromName gives null; in that case createTask is never reached and
     * nothing is built or cached.
     */
    fun createTaskByName(jobName: String, taskName: String): Job? =
        JobType.fromName(jobName)
            ?.let {
                createTask(it, taskName)
            }

    /**
     * This when has no else branch, so the compiler requires a branch for every JobType, and
     * adding a constant fails compilation until a case is added here. taskName is only read by the
     * SEND_SINGLE_TASK_RESULT branch; every other branch ignores it.
     */
    fun createTask(type: JobType, taskName: String): Job =
        when (type) {
            // The core metrics job is the widest consumer. Each inline `slot ?: Build(...).also {
            // slot = it }` fills a serviceLocator slot on the first CORE job and reuses it
            // afterwards. Argument order must follow the MetricsJob constructor, so reordering
            // lines here changes which value lands in which parameter.
            JobType.CORE -> MetricsJob(
                serviceLocator.deviceSdk,
                serviceLocator.clockProvider,
                serviceLocator.appVersionProvider,
                serviceLocator.locationDataProvider,
                serviceLocator.networkStateRepository,
                serviceLocator.slotInfoProvider,
                serviceLocator.telephonyManagerProvider,
                serviceLocator.phoneStateRepositories,
                serviceLocator.telephonyFactory,
                serviceLocator.permissionsRepository,
                serviceLocator.deviceSettings ?: DeviceSettingsReader(
                    serviceLocator.application.contentResolver,
                    serviceLocator.deviceSdk
                ).also { serviceLocator.deviceSettings = it },
                getSdkVersion(),
                latestDatabaseVersion(),
                serviceLocator.deviceStateSource,
                serviceLocator.fiveGExtractorDependencies ?: FiveGExtractorDependencies(

                    serviceLocator.fiveGExtractorFactory ?: FiveGExtractorFactory(
                        serviceLocator.configRepository(),
                        serviceLocator.nrStateRegexMatcher,
                        serviceLocator.clockProvider,
                        serviceLocator.cellularDataProvider
                    ).also {
                        // The extractor factory is only built or read while the
                        // fiveGExtractorDependencies slot is empty. Once the dependencies object
                        // is cached, this inner slot is no longer consulted by CORE jobs.
                        serviceLocator.fiveGExtractorFactory = it
                    },
                    serviceLocator.deviceSdk
                ).also { serviceLocator.fiveGExtractorDependencies = it },
                serviceLocator.wifiStatus ?: WifiStatusCollectorFactory(
                    serviceLocator.wifiManager,
                    serviceLocator.permissionChecker,
                    serviceLocator.clockProvider
                ).also {
                    // The cached Wi-Fi status collector is built with the same wifiManager and
                    // permission checker as the DHCP provider below; the two have separate slots.
                    serviceLocator.wifiStatus = it
                },

                serviceLocator.dhcpStatus ?: DhcpInfoProvider(
                    serviceLocator.wifiManager,
                    serviceLocator.permissionChecker
                ).also { serviceLocator.dhcpStatus = it },
                serviceLocator.dateTimeRepository,
                networkCapability,
                serviceLocator.batteryStatus ?: StickyBatteryInfo(serviceLocator.application).also {
                    // StickyBatteryInfo needs only the application, and this is the single place
                    // here that creates and caches it.
                    serviceLocator.batteryStatus = it
                },
                serviceLocator.locationSettingsRepository,

                serviceLocator.lteReflectionCollectorFactory ?: LteReflectionCollectorFactory(
                    serviceLocator.reflector ?: Reflector().also {
                        // The Reflector has its own slot and is only consulted while the LTE
                        // collector factory slot is empty. After that, the cached factory keeps
                        // the Reflector it was built with.
                        serviceLocator.reflector = it
                    }
                ).also {
                    serviceLocator.lteReflectionCollectorFactory = it
                },
                serviceLocator.screenStatus ?: ScreenStateChecker(
                    serviceLocator.powerManager,
                    serviceLocator.keyguardManager ?: (serviceLocator.application
                        .applicationContext.getSystemService(Context.KEYGUARD_SERVICE)
                            as KeyguardManager)
                        .also {
                            // The KeyguardManager is fetched from the application context once,
                            // cached in serviceLocator, and reused for any later
                            // ScreenStateChecker built while the screenStatus slot is empty.
                            serviceLocator.keyguardManager = it
                        },
                    serviceLocator.clockProvider
                )
                    .also { serviceLocator.screenStatus = it },
                // The eSIM collector only exists on devices that support eUICC
                serviceLocator.esimInfoCollector ?: if (serviceLocator.deviceSdk.supportsEuicc()) {
                    // Runs only when no collector is cached and the device reports eUICC support.
                    // The EuiccManager system service is fetched once and kept in its own slot. On
                    // a device without support, null is passed and no collector is cached, so this
                    // check repeats for every CORE job.
                    if (serviceLocator.euiccManager == null && serviceLocator.deviceSdk.supportsEuicc()) {
                        serviceLocator.euiccManager = serviceLocator.application.applicationContext
                            .getSystemService(Context.EUICC_SERVICE) as EuiccManager
                    }
                    EsimInfoCollector(
                        serviceLocator.euiccManager,
                        serviceLocator.clockProvider
                    )
                        .also { serviceLocator.esimInfoCollector = it }
                } else null,
                devicePublicIpRepository,
                serviceLocator.dataUsageCollector ?: DataUsageCollector(
                    serviceLocator.dataUsageProvider,
                    DateTimeRepository()
                ).also { serviceLocator.dataUsageCollector = it },
                AppGraph.current.networkRegistrationInfoJson ?: NetworkRegistrationInfoJson()
                    .also { AppGraph.current.networkRegistrationInfoJson = it },
                AppGraph.current.audioManager,
                jobIdFactory
            )
            // The download job is the only speed job given a SpeedMeasurementResultMapper, which
            // is built with the shared dateTimeRepository and cached on first use.
            JobType.DOWNLOAD_SPEED ->
                DownloadSpeedJob(
                    serviceLocator.application,
                    testFactory,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    serviceLocator.speedMeasurementResultMapper
                        ?: SpeedMeasurementResultMapper(serviceLocator.dateTimeRepository).also {
                            // Stored so later download jobs reuse this mapper instead of building
                            // a new one.
                            serviceLocator.speedMeasurementResultMapper = it
                        },
                    serviceLocator.configKeyValueStore,
                    serviceLocator.telephonyFactory,
                    serviceLocator.networkStateRepository,
                    getConnectionSwitcherFactory(),
                    jobIdFactory
                )
            // Shares testFactory, the config and latency mappers, and the connection switcher
            // factory with the download and latency jobs. Unlike download, it also receives
            // dateTimeRepository and the crash reporter.
            JobType.UPLOAD_SPEED ->
                UploadSpeedJob(
                    serviceLocator.application,
                    testFactory,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    serviceLocator.configKeyValueStore,
                    serviceLocator.telephonyFactory,
                    serviceLocator.networkStateRepository,
                    serviceLocator.dateTimeRepository,
                    getConnectionSwitcherFactory(),
                    serviceLocator.crashReporter(),
                    jobIdFactory
                )
            // Receives the same shared test factory, mappers and switcher factory as the other two
            // speed jobs. The order of its networkStateRepository and telephonyFactory arguments
            // differs from theirs, following LatencyJob's own constructor.
            JobType.LATENCY ->
                LatencyJob(
                    serviceLocator.application,
                    testFactory,
                    serviceLocator.networkStateRepository,
                    serviceLocator.telephonyFactory,
                    speedTestConfigMapper,
                    latencyResultItemMapper,
                    serviceLocator.configKeyValueStore,
                    serviceLocator.dateTimeRepository,
                    getConnectionSwitcherFactory(),
                    serviceLocator.crashReporter(),
                    jobIdFactory
                )
            // The three send-results types differ only in the jobType and jobNames they pass to
            // createSendResultsJob. This plain variant passes an empty name list.
            JobType.SEND_RESULTS ->
                createSendResultsJob(
                    JobType.SEND_RESULTS,
                    emptyList()
                )
            // Passes its own type and the single name "daily".
            JobType.SEND_DAILY_RESULTS ->
                createSendResultsJob(
                    JobType.SEND_DAILY_RESULTS,
                    listOf(
                        "daily"
                    )
                )
            // Builds the job with type SEND_RESULTS, not SEND_SINGLE_TASK_RESULT, and with
            // taskName as its only job name. For example, createTask(SEND_SINGLE_TASK_RESULT, "x")
            // yields a SendResultsJob with jobType SEND_RESULTS and jobNames ["x"].
            JobType.SEND_SINGLE_TASK_RESULT ->
                createSendResultsJob(
                    JobType.SEND_RESULTS,
                    listOf(taskName)
                )
            // The UDP job takes the serviceStateMonitorFactory and telephonyFactory directly,
            // along with the shared testFactory.
            JobType.UDP -> UdpJob(
                serviceLocator.application,
                testFactory,
                serviceLocator.dateTimeRepository,
                serviceLocator.serviceStateMonitorFactory,
                serviceLocator.telephonyFactory,
                serviceLocator.crashReporter(),
                serviceLocator.configKeyValueStore,
                jobIdFactory
            )
            // Needs only the crash reporter, test factory, clock and id factory. Its argument
            // order places the crash reporter second, matching UdpPlusJob's constructor.
            JobType.UDP_PLUS -> UdpPlusJob(
                serviceLocator.application,
                serviceLocator.crashReporter(),
                testFactory,
                serviceLocator.dateTimeRepository,
                jobIdFactory
            )
            // A new PhoneStateMonitor is built for each VIDEO job and is never cached. When
            // several phone state repositories report DATA_CONNECTED, the first in list order
            // wins; when none does, the job receives null. The three ExoPlayer-related factories
            // are each cached on first use and all share serviceLocator.exoPlayerProvider.
            JobType.VIDEO -> VideoJob(
                testFactory,
                serviceLocator.videoMeasurementResultMapper ?: VideoMeasurementResultMapper()
                    .apply {
                        // apply stores the receiver here with the same effect as the also blocks
                        // used elsewhere.
                        serviceLocator.videoMeasurementResultMapper = this
                    },
                serviceLocator.dateTimeRepository,
                serviceLocator.configKeyValueStore,
                jobIdFactory,
                serviceLocator.deviceSdk,
                // Monitor the phone state that currently has a data connection, if any
                serviceLocator.phoneStateRepositories
                    .firstOrNull { it.telephonyManager.dataState == TelephonyManager.DATA_CONNECTED }
                    ?.let { phoneStateRepository ->
                        AppGraph.current.let { factory ->
                            PhoneStateMonitor(
                                phoneStateRepository,
                                factory.nrStateRegexMatcher,
                                factory.configRepository,
                                factory.deviceSdk,
                                factory.cellularDataProvider
                            )
                        }
                    },
                serviceLocator.exoPlayerProvider,
                serviceLocator.exoPlayerVideoListenerFactory ?: PlayerVideoEventListenerFactory(
                    serviceLocator.exoPlayerProvider
                ).apply { serviceLocator.exoPlayerVideoListenerFactory = this },
                serviceLocator.exoPlayerEventListenerFactory ?: ExoPlayerEventListenerFactory(
                    serviceLocator.exoPlayerProvider
                )
                    .apply {
                        // Cached, so every later VIDEO job gets this same event listener factory.
                        serviceLocator.exoPlayerEventListenerFactory = this
                    },
                serviceLocator.defaultHttpDataSourceFactoryProvider
                    ?: DefaultHttpDataSourceFactoryProvider(serviceLocator.exoPlayerProvider)
                        .apply {
                            // Built around the shared exoPlayerProvider and cached for later VIDEO
                            // jobs.
                            serviceLocator.defaultHttpDataSourceFactoryProvider = this
                        }
            )
            // Newer video job. All of its dependencies come from AppGraph.current rather than the
            // serviceLocator, except the config store, crash reporter and job id factory.
            JobType.NEW_VIDEO -> AppGraph.current.let { appGraph ->
                NewVideoJob(
                    appGraph.videoResourceFetcher ?: VideoResourceFetcher(
                        appGraph.youTubeUrlResourceFetcher ?: YouTubeUrlResourceFetcher().apply {
                            // The YouTube URL fetcher is only consulted while the
                            // videoResourceFetcher slot is empty; after that, the cached fetcher
                            // keeps the instance it was given.
                            appGraph.youTubeUrlResourceFetcher =
                                this
                        },
                        appGraph.crashReporter
                    ).apply {
                        // Cached on appGraph, not serviceLocator, so it lives alongside the other
                        // NEW_VIDEO collaborators.
                        appGraph.videoResourceFetcher = this
                    },
                    serviceLocator.configKeyValueStore,
                    appGraph.videoTestResultProcessor ?: VideoTestResultProcessor()
                        .apply { appGraph.videoTestResultProcessor = this },
                    appGraph.headlessVideoPlayer ?: HeadlessVideoPlayer(
                        appGraph.videoPlayerSourceFactory ?: VideoPlayerSourceFactory(
                            appGraph.application,
                            appGraph.dateTimeRepository,
                            appGraph.eventLogFactory,
                            appGraph.videoPlayerConfig,
                            appGraph.ipHostDetector ?: IpHostDetectorImpl().apply { appGraph.ipHostDetector = this },
                            appGraph.executor,
                            appGraph.playerVideoEventListenerFactory ?: PlayerVideoEventListenerFactory(appGraph.exoPlayerProvider)
                                .apply { appGraph.playerVideoEventListenerFactory = this },
                            appGraph.exoPlayerProvider
                        ).apply {
                            // The source factory uses the playerVideoEventListenerFactory slot on
                            // appGraph, which is separate from
                            // serviceLocator.exoPlayerVideoListenerFactory used by the older VIDEO
                            // branch. The two branches can therefore hold different listener
                            // factory instances.
                            appGraph.videoPlayerSourceFactory = this
                        },
                        appGraph.videoTestResultProcessor ?: VideoTestResultProcessor().apply {
                            appGraph.videoTestResultProcessor = this
                        }
                    ).apply {
                        // Once the headless player is cached, the nested source factory, listener
                        // factory and processor construction above is skipped entirely on later
                        // NEW_VIDEO jobs.
                        appGraph.headlessVideoPlayer = this
                    },
                    serviceLocator.crashReporter(),
                    jobIdFactory
                )
            }

            // The daily job mixes sources: the system feature and process info providers come from
            // AppGraph.current, and the rest come from serviceLocator.
            JobType.DAILY -> DailyJob(
                serviceLocator.appVersionProvider,
                serviceLocator.deviceSdk,
                latestDatabaseVersion(),
                getSdkVersion(),
                serviceLocator.dateTimeRepository,
                serviceLocator.telephonyFactory,
                serviceLocator.permissionsRepository,
                AppGraph.current.systemFeatureProvider,
                AppGraph.current.processInfoProvider,
                serviceLocator.deviceStateSource,
                jobIdFactory
            )
            // Reuses the devicePublicIpRepository and networkCapability cached by their property
            // getters, so CORE and PUBLIC_IP jobs see the same instances.
            JobType.PUBLIC_IP ->
                PublicIpJob(
                    devicePublicIpRepository,
                    serviceLocator.dateTimeRepository,
                    serviceLocator.networkStateRepository,
                    networkCapability,
                    jobIdFactory
                )
            // The reflection job needs no cached collaborators beyond the shared clock and id
            // factory, together with the SDK and database version values.
            JobType.REFLECTION -> {
                ReflectionJob(
                    serviceLocator.application,
                    serviceLocator.dateTimeRepository,
                    serviceLocator.deviceSdk,
                    getSdkVersion(),
                    serviceLocator.appVersionProvider,
                    latestDatabaseVersion(),
                    jobIdFactory
                )
            }
            // A new Traceroute and a new EventLog are created for each traceroute job; neither is
            // cached.
            JobType.TRACEROUTE -> TracerouteJob(
                serviceLocator.application,
                serviceLocator.dateTimeRepository,
                Traceroute(),
                serviceLocator.eventLogFactory.let { EventLog() },
                serviceLocator.sampler,
                serviceLocator.serviceStateMonitorFactory,
                serviceLocator.telephonyFactory,
                serviceLocator.configKeyValueStore,
                serviceLocator.crashReporter(),
                jobIdFactory
            )
            // The ConfigUpdater is built from appGraph's config repository, resource, initialiser,
            // application config and measurement components, then cached on appGraph for later
            // UPDATE_CONFIG jobs.
            JobType.UPDATE_CONFIG -> AppGraph.current.let { appGraph ->
                UpdateConfigJob(
                    appGraph.configUpdater ?: ConfigUpdater(
                        appGraph.configRepository,
                        appGraph.configResource,
                        appGraph.configInitialiser,
                        appGraph.applicationConfig,
                        appGraph.measurementComponents
                    ).also { appGraph.configUpdater = it },
                    serviceLocator.dateTimeRepository,
                    jobIdFactory
                )
            }
            // Passes the type name as the job name and false as the second argument; the VALID and
            // MANDATORY branch below passes true.
            JobType.OPTIONAL_LOCATION -> LocationJob(
                type.name,
                false,
                serviceLocator.locationDataProvider,
                serviceLocator.dateTimeRepository,
                jobIdFactory
            )
            // Both constants build an identical LocationJob except for the name taken from
            // type.name, so the two types differ only in that string.
            JobType.VALID_LOCATION,
            JobType.MANDATORY_LOCATION -> LocationJob(
                type.name,
                true,
                serviceLocator.locationDataProvider,
                serviceLocator.dateTimeRepository,
                jobIdFactory
            )
            // Shares devicePublicIpRepository with the CORE and PUBLIC_IP jobs, alongside the
            // location data provider.
            JobType.FRESH_LOCATION_OR_WIFI_IP -> FreshLocationJob(
                serviceLocator.dateTimeRepository,
                serviceLocator.locationDataProvider,
                devicePublicIpRepository,
                jobIdFactory
            )
            // The measurement DAO here comes from AppGraph.current, while createSendResultsJob
            // uses serviceLocator.measurementDao.
            JobType.TRIM_DATABASE_TABLES -> TrimDatabaseTablesJob(
                AppGraph.current.measurementDao,
                serviceLocator.dateTimeRepository,
                jobIdFactory

            )
            // The data usage provider comes from AppGraph.current, while the CORE branch's
            // DataUsageCollector uses serviceLocator.dataUsageProvider.
            JobType.LOW_DATA_TRANSFER ->
                LowDataTransferJob(
                    AppGraph.current.dataUsageProvider,
                    serviceLocator.dateTimeRepository,
                    jobIdFactory
                )
        }

    /**
     * Returns a new SendResultsJob on every call, but the JobResultsUploader and its whole mapper
     * tree are cached in serviceLocator after the first call. Later calls with different jobType
     * or jobNames share that one uploader. The nested mapper and DeviceServices slots are only
     * consulted while the uploader slot is empty.
     */
    fun createSendResultsJob(
        jobType: JobType,
        jobNames: List<String>
    ) =
        SendResultsJob(
            serviceLocator.configResource,
            serviceLocator.collectionConsent,
            serviceLocator.jobResultsUploader ?: JobResultsUploader(
                serviceLocator.applicationConfig,
                serviceLocator.measurementDao,
                serviceLocator.sentResultsRepository,
                serviceLocator.uploadJobDataMapper ?: JobResultGrouper()
                    .also { serviceLocator.uploadJobDataMapper = it },
                serviceLocator.sendJobResultDataMapper ?: SendJobResultDataMapper(
                    serviceLocator.genericSpeedResultUploadMapper ?: GenericSpeedResultUploadMapper()
                        .also { serviceLocator.genericSpeedResultUploadMapper = it },
                    serviceLocator.downloadResultUploadMapper ?: DownloadResultUploadMapper()
                        .also { serviceLocator.downloadResultUploadMapper = it },
                    serviceLocator.uploadSpeedResultUploadMapper ?: UploadSpeedResultUploadMapper()
                        .also { serviceLocator.uploadSpeedResultUploadMapper = it },
                    serviceLocator.latencyResultUploadMapper ?: LatencyResultUploadMapper()
                        .also { serviceLocator.latencyResultUploadMapper = it },
                    serviceLocator.videoResultUploadMapper ?: VideoResultUploadMapper()
                        .also { serviceLocator.videoResultUploadMapper = it },
                    serviceLocator.coreResultItemUploadMapper ?: TelemetryMapper()
                        .also { serviceLocator.coreResultItemUploadMapper = it },
                    serviceLocator.dailyResultUploadMapper ?: DailyResultUploadMapper()
                        .also { serviceLocator.dailyResultUploadMapper = it },
                    serviceLocator.udpResultUploadMapper ?: UdpResultUploadMapper()
                        .also { serviceLocator.udpResultUploadMapper = it },
                    serviceLocator.publicIpResultUploadMapper ?: PublicIpResultUploadMapper()
                        .also { serviceLocator.publicIpResultUploadMapper = it },
                    serviceLocator.deviceInstallationInfoMapper
                        ?: DeviceInstallationInfoMapper().also {
                            // Cached like its sibling mappers. Each upload mapper has its own
                            // slot, so clearing only sendJobResultDataMapper rebuilds the outer
                            // mapper around the existing children.
                            serviceLocator.deviceInstallationInfoMapper = it
                        },
                    serviceLocator.deviceServices ?: DeviceServices(
                        serviceLocator.deviceHardware,
                        serviceLocator.telephonyFactory,
                        serviceLocator.appVersionProvider,
                        serviceLocator.dateTimeRepository,
                        serviceLocator.deviceIdProvider,
                        serviceLocator.configRepository(),
                        serviceLocator.configResource,
                        serviceLocator.permissionsRepository,
                        serviceLocator.locationDataProvider,
                        serviceLocator.sdkInt
                    ).also { serviceLocator.deviceServices = it },
                    serviceLocator.reflectionResultUploadMapper
                        ?: ReflectionResultUploadMapper().also {
                            // Built with no arguments and cached for any later rebuild of the
                            // outer SendJobResultDataMapper.
                            serviceLocator.reflectionResultUploadMapper = it
                        },
                    serviceLocator.tracerouteResultUploadMapper
                        ?: TracerouteResultUploadMapper().also {
                            // Same caching rule as the reflection mapper above: created once, then
                            // reused while its slot stays filled.
                            serviceLocator.tracerouteResultUploadMapper = it
                        },
                    serviceLocator.udpPlusResultUploadMapper
                        ?: UdpPlusResultUploadMapper().also {
                            // The last of the upload mappers. SendJobResultDataMapper is stored
                            // right after it is constructed, before HmacHeader is resolved.
                            serviceLocator.udpPlusResultUploadMapper = it
                        }
                )
                    .also { serviceLocator.sendJobResultDataMapper = it },
                serviceLocator.hmacHeader ?: HmacHeader(
                    serviceLocator.crashReporter()
                ).also { serviceLocator.hmacHeader = it },
                serviceLocator.measurementComponents
            )
                .also { serviceLocator.jobResultsUploader = it },
            serviceLocator.crashReporter(),
            serviceLocator.dateTimeRepository,
            serviceLocator.clientInfo,
            serviceLocator.measurementDao,
            serviceLocator.networkStateRepository,
            jobNames,
            jobType,
            jobIdFactory
        )
}
