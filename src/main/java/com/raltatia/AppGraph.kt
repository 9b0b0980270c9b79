/*
 * Builds and holds the SDK's shared components for one process. Fields that need no Context are
 * made when current is constructed. init(Application) builds settings, consent, config, database
 * access and the task scheduling chain in dependency order, and sets application last. The
 * remaining components live in slots: getters create them on first read, and the nullable
 * properties delegated to slotValues are set from outside. init with a different Application
 * clears slots and the cached config updater, so lazily made components are rebuilt for it; init
 * with the same one returns at once.
 */
package com.raltatia

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import android.app.KeyguardManager
import android.app.usage.UsageStatsManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.telephony.SubscriptionManager
import android.telephony.euicc.EuiccManager
import com.google.android.gms.location.LocationServices
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.common.network.NetworkResource
import java.util.Collections
import java.util.concurrent.Executor
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.network.Downloader
import com.raltatia.sdk.domain.task.ConfigInitialiser
import com.raltatia.sdk.domain.schedule.ScheduleMechanisms
import com.raltatia.sdk.domain.schedule.ScheduleType
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's service locator: one per process ([current]), filled from the Application by [init];
 * later calls with the same Application keep the components already made.
 */
class AppGraph : AppComponents {
    /** Read before [init], so it needs no Context. */
    val runtimeSupport = RuntimeSupport()

    /**
     * Runs the SDK's background work (initialisation, requests) one task at a time, on a daemon
     * thread so it never keeps the process alive.
     */
    val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "raltatia-io").apply { isDaemon = true }
    }

    val lifecycleListener = ApplicationLifecycleListener()

    /**
     * Made with the graph, before any init, so the config mappers, the upload client and the
     * companion crashReporter() can use it without a Context.
     */
    val crashReporter = CrashReporter()

    val configMappers = ConfigMappers(crashReporter)

    /**
     * Assigned as the last step of init, so isInitialized means a full init has finished. Reading
     * it, or any getter that uses it, before then throws UninitializedPropertyAccessException.
     */
    override lateinit var application: Application
        private set
    /**
     * Like the other private-set lateinit properties here, it is assigned only inside init, and
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var settings: SdkSettings
        private set
    override lateinit var clientInfo: ClientInfo
        private set
    override lateinit var collectionConsent: PrivacyRepository
        private set
    override lateinit var deviceIdProvider: DeviceIdProvider
        private set
    lateinit var sdkConfig: SdkConfig
        private set
    lateinit var rightToBeForgottenApi: RightToBeForgottenApi
        private set
    lateinit var initialiser: SdkInitialiser
        private set
    lateinit var configRepository: ConfigRepository
        private set
    override lateinit var configResource: ConfigResource
        private set
    lateinit var configInitialiser: ConfigInitialiser
        private set
    override lateinit var applicationConfig: ApplicationConfig
        private set

    /** The stored job results, in the SDK's database. */
    override lateinit var measurementDao: MeasurementDao
        private set

    /** The downloader and upload client of the SDK's requests. */
    override val measurementComponents: MeasurementComponents = object : MeasurementComponents {
        // One downloader and one upload client per graph, not per Application: init does not
        // replace them.
        private val downloader = HttpDownloader()
        private val uploadClient = HttpUploader(TrafficStatTagger(), crashReporter)
        override fun getUploadClient(): UploadClient = uploadClient
        override fun getDownloader(): Downloader = downloader
    }

    /** Runs the scheduled tasks' jobs, one task at a time, on a daemon thread. */
    val taskExecutorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "raltatia-tasks").apply { isDaemon = true }
    }

    /** The stored tasks, as the task scheduler keeps them (new with each Application). */
    lateinit var taskStore: TaskStore
        private set

    /** Holds the scheduler as the listener of the triggers' data sources. */
    val triggerMonitor = ResultListenerHolder()

    /** The binders the clients of the SDK's service registered. */
    val binderRegistry = BinderRegistry()

    /**
     * Assigned in init and exposed through triggerFactory().
     */
    private lateinit var triggerFactory: TriggerFactory

    /** The run summaries go to the log. */
    private val taskStatsRepository = TaskStatsRepository { android.util.Log.i("RaltatiaSdk", "Task run: $it") }

    /**
     * Assigned in init from dateTimeRepository, a network state repository and battery info;
     * connectivityHelper() returns it.
     */
    private lateinit var taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory

    /** Gives the jobs of the tasks: the JobFactory's. */
    var jobCatalog: JobCatalog = JobCatalog { name, task -> jobFactory().createTaskByName(name, task) }

    lateinit var taskScheduler: TaskScheduler
        private set
    lateinit var taskFactory: TaskFactory
        private set
    lateinit var taskMapper: TaskMapper
        private set
    lateinit var sdkStateHandler: SdkStateHandler
        private set
    lateinit var appVisibilityRepository: AppVisibilityRepository
        private set
    lateinit var receiverRegistry: ReceiverRegistry
        private set

    /** Made on the first config update and shared by the later ones. */
    var configUpdater: ConfigUpdater? = null

    @Synchronized
    fun init(application: Application) {
        // An identity comparison: the same Application object keeps everything, slots included,
        // while a different one rebuilds every lateinit component below.
        if (this::application.isInitialized && this.application === application) return
        // Clearing slots first means every lazily made component (telephony, location, providers)
        // and every value stored through slotValues is made again for the new Application.
        slots.clear()
        // The next configUpdater() call then builds a new updater from the components assigned
        // below.
        configUpdater = null
        // This one SdkSettings instance is shared by the consent store, the device id, the SDK
        // config, the right-to-be-forgotten API, the config resource, the state handler and the
        // visibility repository.
        val settings = SdkSettings(application)
        this.settings = settings
        clientInfo = ClientInfo(
            application,
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        )
        collectionConsent = GdprConsentStore(settings)
        deviceIdProvider = DeviceIdProvider(settings)
        sdkConfig = SdkConfig(settings)
        // Its work runs on ioExecutor, the same single thread as the rest of the SDK's background
        // work.
        rightToBeForgottenApi = RightToBeForgottenApi(
            HttpRightToBeForgottenProcessor(settings), ioExecutor, settings
        )
        initialiser = SdkInitialiser(this)
        configRepository = ConfigRepositoryImpl(this)
        configResource = ConfigResource(settings)
        // Gets its own DateTimeRepository, not the one kept in slots.
        configInitialiser = ConfigInitialiser(configRepository, configMappers, DateTimeRepository())
        // Job results go through the app's content resolver, at the provider authority computed
        // for this application, rather than through a direct database handle.
        measurementDao = DatabaseMeasurementDao(
            ContentProviderDatabaseSource(
                application.contentResolver, SdkProviderUris(SdkDatabaseProvider.authority(application)),
                DeviceSdk(), crashReporter
            ),
            JobResultTable()
        )
        // One DependencyChecker fills two parameters of ApplicationConfig.
        val dependencyChecker = DependencyChecker(ExoPlayerProvider())
        // The TelephonyManager cast is to a nullable type, so a missing service passes null
        // instead of throwing.
        applicationConfig = ApplicationConfig(
            configResource, SDK_VERSION, DeviceSdk(), AppVersionProvider(application),
            NetworkOperatorInfo(application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?),
            configRepository, collectionConsent, null, deviceIdProvider,
            dependencyChecker, dependencyChecker
        )
        // A fresh TaskStore on each init; receiverRegistry, TriggerRegistry, the scheduler and
        // taskRegistry() all share this instance.
        taskStore = TaskStore()
        // The location settings triggers read the location through the SDK's location repository.
        taskNetworkStatsCollectorFactory =
            UidTaskStatsCollectorFactory(
                dateTimeRepository, NetworkStateRepository(application.getSystemService(ConnectivityManager::class.java)),
                StickyBatteryInfo(application)
            )
        // The three lambdas look up the location provider, a battery checker and telephony only
        // when they are called, not while init runs. The cast holds because the
        // locationDataProvider slot is filled only by its getter, with a LocationRepository.
        triggerFactory = TriggerFactory({ object : LocationSettingsNotifier(locationDataProvider as LocationRepository) {} },
            { BatteryChargingChecker(application) }, { CellInfoChangeNotifier(telephonyFactory.create()) })
        sdkStateHandler = SdkStateHandler(settings, configRepository, collectionConsent)
        appVisibilityRepository = AppVisibilityRepository(settings)
        receiverRegistry = ReceiverRegistry(application, taskStore, TriggerReceiverMapper())
        // Only ScheduleType.DEFAULT has a mechanism. The same map goes to TaskMapper,
        // ExecutionChecker and TaskScheduler, so all three agree on it.
        val scheduleMechanisms = ScheduleMechanisms(mapOf(ScheduleType.DEFAULT to DefaultScheduleMechanism(dateTimeRepository)))
        taskMapper = TaskMapper(this, scheduleMechanisms)
        taskFactory = TaskFactory(this)
        // Jobs run through TaskExecutor on taskExecutorService, separate from ioExecutor, and
        // triggerMonitor goes to both TriggerRegistry and the scheduler. sentResultsRepository and
        // dateTimeRepository are read from slots here, so they are made on first use if still
        // missing.
        taskScheduler = TaskScheduler(
            application, clientInfo, TaskExecutor(
                taskExecutorService, configRepository, dateTimeRepository, taskNetworkStatsCollectorFactory, appVisibilityRepository
            ),
            taskStore, TaskQueue(dateTimeRepository), sentResultsRepository,
            ExecutionChecker(clientInfo, collectionConsent, scheduleMechanisms, appVisibilityRepository),
            TriggerChecker(), TriggerRegistry(triggerMonitor, taskStore), triggerMonitor,
            JobResultProcessor(binderRegistry), taskFactory, dateTimeRepository, collectionConsent, scheduleMechanisms,
            NetworkTrafficRepository(), crashReporter
        )
        // Set last, so that if a constructor above throws, application keeps its old value and a
        // later call with the new Application retries instead of returning early.
        this.application = application
    }

    // --- What JobFactory builds the jobs from ---
    /**
     * The components below are made from the Application on first use and kept in [slots], as are
     * the ones JobFactory makes and stores back; [init] with a new Application clears them.
     */
    private val slots: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap<String, Any?>())
    /**
     * The delegated properties read through this view: withDefault makes a key never set read as
     * null instead of throwing NoSuchElementException. Writes go into slots, so clear() empties
     * these properties too.
     */
    private val slotValues: MutableMap<String, Any?> = slots.withDefault { null }

    /**
     * Returns the value stored under name, or stores and returns create()'s result. The cast is
     * unchecked, so each name must stay tied to one type. Delegated properties use their own
     * property name as the key, so a made() name and a delegated property must not share a name. A
     * create() that returns null runs again on the next read, since getOrPut treats a null value
     * as missing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> made(name: String, create: () -> T): T = slots.getOrPut(name) { create() } as T

    /**
     * A separate instance from the AppVersionProvider that init passes to ApplicationConfig.
     */
    override val appVersionProvider get() = made("appVersionProvider") { AppVersionProvider(application) }
    /**
     * Not cached itself: each read goes through the cached telephonyFactory.
     */
    override val slotInfoProvider get() = telephonyFactory.telephonySubscriptions
    override val cellularDataProvider get() = made("cellularDataProvider") { CellularDataProvider() }
    override val clockProvider get() = made("clockProvider") { ClockProvider() }
    override val configKeyValueStore get() = made<KeyValueStore>("configKeyValueStore") { SharedJobDataStore() }
    /**
     * Looked up from the Application on each read and not stored in slots, like the other
     * getSystemService getters here; the result can be null.
     */
    override val connectivityManager get() = application.getSystemService(ConnectivityManager::class.java)
    override val dataUsageProvider get() = made<DataUsageProvider>("dataUsageProvider") { TrafficStatsReader() }
    override val dateTimeRepository get() = made("dateTimeRepository") { DateTimeRepository() }
    override val deviceHardware get() = made("deviceHardware") { DeviceHardware() }
    override val deviceSdk get() = made("deviceSdk") { DeviceSdk() }
    /**
     * Built on connectivityManager as read at that moment; init builds a separate
     * NetworkStateRepository for the stats collector.
     */
    override val networkStateRepository get() = made("networkStateRepository") { NetworkStateRepository(connectivityManager) }
    /**
     * The first read also makes powerManager's lookup and clockProvider, and needs application
     * set.
     */
    override val deviceStateSource get() = made<DeviceStateSource>("deviceStateSource") {
        DeviceStateProvider(
            powerManager, application.getSystemService(ActivityManager::class.java),
            application.getSystemService(UsageStatsManager::class.java), application.packageName, clockProvider
        )
    }
    override val eventLogFactory get() = made("eventLogFactory") { EventLogFactory() }
    override val exoPlayerProvider get() = made("exoPlayerProvider") { ExoPlayerProvider() }
    /**
     * Depends on locationSettingsRepository, which reads deviceStateSource and configRepository,
     * so the first read needs init to have assigned configRepository.
     */
    override val locationDataProvider get() = made<LocationDataProvider>("locationDataProvider") {
        LocationRepository(locationSettingsRepository.locationSource, locationSettingsRepository)
    }
    override val networkStateProvider get() = made("networkStateProvider") { NetworkStateProvider(permissionChecker, connectivityManager) }
    override val permissionsRepository get() = made("permissionsRepository") { PermissionsRepository(application) }
    override val nrStateRegexMatcher get() = made("nrStateRegexMatcher") { NrStateRegexMatcher() }
    override val permissionChecker get() = made("permissionChecker") { PermissionChecker(application) }
    /**
     * An empty list when the telephony factory has no phone state repository, otherwise a list of
     * one.
     */
    override val phoneStateRepositories get() = listOfNotNull(telephonyFactory.phoneStateRepository)
    override val powerManager get() = application.getSystemService(PowerManager::class.java)
    override val sampler get() = made("sampler") { Sampler() }
    override val sdkInt get() = Build.VERSION.SDK_INT
    override val sentResultsRepository get() = made<SentResultsRepository>("sentResultsRepository") { ResultDataCache(dateTimeRepository) }
    /**
     * The monitor is created first and then given a FusedLocationSource that receives the monitor
     * itself (it) and ioExecutor.
     */
    override val locationSettingsRepository get() = made("locationSettingsRepository") {
        LocationStatusMonitor().also {
            it.locationSource = FusedLocationSource(
                LocationServices.getFusedLocationProviderClient(application), deviceStateSource,
                LocationServices.getSettingsClient(application), permissionsRepository, configRepository, it,
                LocationConverter(deviceSdk, dateTimeRepository), ioExecutor
            )
        }
    }
    /**
     * Shared by slotInfoProvider, phoneStateRepositories, telephonyManagerProvider and the trigger
     * factory's cell info lambda, so they all use one TelephonyFactory per Application.
     */
    override val telephonyFactory get() = made("telephonyFactory") {
        TelephonyFactory(
            application, deviceSdk, appVersionProvider, permissionsRepository, dateTimeRepository, configRepository,
            crashReporter, networkStateRepository, nrStateRegexMatcher, cellularDataProvider, ioExecutor
        )
    }
    /**
     * The default subscription id is read once, when this provider is first made, and kept until
     * slots are cleared.
     */
    override val telephonyManagerProvider get() = made("telephonyManagerProvider") {
        TelephonyManagerProvider(
            telephonyFactory.telephonyManagerHolder.telephonyManager, telephonyFactory.telephonySubscriptions,
            permissionsRepository, clockProvider, SubscriptionManager.getDefaultSubscriptionId()
        )
    }
    override val serviceStateMonitorFactory get() = made("serviceStateMonitorFactory") { ServiceStateMonitorFactory(deviceSdk, permissionsRepository, appVersionProvider) }
    override val wifiManager get() = application.getSystemService(WifiManager::class.java)

    // Read by JobFactory from AppGraph itself.
    val audioManager: AudioManager? get() = application.getSystemService(AudioManager::class.java)
    val processInfoProvider get() = made("processInfoProvider") { ProcessInfoProvider(application) }
    val systemFeatureProvider get() = made("systemFeatureProvider") { SystemFeatureProvider() }
    /**
     * The same single-thread ioExecutor under another name.
     */
    val executor: Executor get() = ioExecutor
    val videoPlayerConfig: Any? = null
    /**
     * Each of these reads and writes the slot under its own property name. It is null until set,
     * and init with a new Application resets it to null.
     */
    var networkRegistrationInfoJson: NetworkRegistrationInfoJson? by slotValues
    var videoResourceFetcher: VideoResourceFetcher? by slotValues
    var youTubeUrlResourceFetcher: YouTubeUrlResourceFetcher? by slotValues
    var videoTestResultProcessor: VideoTestResultProcessor? by slotValues
    var headlessVideoPlayer: HeadlessVideoPlayer? by slotValues
    var videoPlayerSourceFactory: VideoPlayerSourceFactory? by slotValues
    var ipHostDetector: IpHostDetector? by slotValues
    var playerVideoEventListenerFactory: PlayerVideoEventListenerFactory? by slotValues

    override var batteryStatus: BatteryInfo? by slotValues
    override var connectionSwitcherFactory: ConnectionSwitcherFactory? by slotValues
    override var coreResultItemUploadMapper: TelemetryMapper? by slotValues
    override var dailyResultUploadMapper: DailyResultUploadMapper? by slotValues
    override var dataUsageCollector: DataUsageCollector? by slotValues
    override var defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider? by slotValues
    override var deviceServices: DeviceServices? by slotValues
    override var deviceInstallationInfoMapper: DeviceInstallationInfoMapper? by slotValues
    override var deviceIpResolver: DeviceIpResolver? by slotValues
    override var devicePublicIpRepository: DevicePublicIpRepository? by slotValues
    override var deviceSettings: DeviceSettingsReader? by slotValues
    override var dhcpStatus: DhcpInfoProvider? by slotValues
    override var downloadResultUploadMapper: DownloadResultUploadMapper? by slotValues
    override var esimInfoCollector: EsimInfoCollector? by slotValues
    override var euiccManager: EuiccManager? by slotValues
    override var exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory? by slotValues
    override var exoPlayerVideoListenerFactory: PlayerVideoEventListenerFactory? by slotValues
    override var fiveGExtractorFactory: FiveGExtractorFactory? by slotValues
    override var fiveGExtractorDependencies: FiveGExtractorDependencies? by slotValues
    override var genericSpeedResultUploadMapper: GenericSpeedResultUploadMapper? by slotValues
    override var hmacHeader: HmacHeader? by slotValues
    override var jobIdFactory: JobIdFactory? by slotValues
    override var jobResultsUploader: JobResultsUploader? by slotValues
    override var keyguardManager: KeyguardManager? by slotValues
    override var latencyResultItemMapper: ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?>? by slotValues
    override var latencyResultUploadMapper: LatencyResultUploadMapper? by slotValues
    override var lteReflectionCollectorFactory: LteReflectionCollectorFactory? by slotValues
    override var networkCapability: NetworkCapability? by slotValues
    override var networkResource: NetworkResource? by slotValues
    override var publicIpResultUploadMapper: PublicIpResultUploadMapper? by slotValues
    override var reflectionResultUploadMapper: ReflectionResultUploadMapper? by slotValues
    override var reflector: Reflector? by slotValues
    override var screenStatus: ScreenStateChecker? by slotValues
    override var sendJobResultDataMapper: SendJobResultDataMapper? by slotValues
    override var speedMeasurementResultMapper: SpeedMeasurementResultMapper? by slotValues
    override var speedTestConfigMapper: SpeedTestConfigMapper? by slotValues
    override var testFactory: TestFactory? by slotValues
    override var tracerouteResultUploadMapper: TracerouteResultUploadMapper? by slotValues
    override var udpPlusResultUploadMapper: UdpPlusResultUploadMapper? by slotValues
    override var udpResultUploadMapper: UdpResultUploadMapper? by slotValues
    override var uploadJobDataMapper: RecordConverter<List<JobResult>, List<EndpointJobs>>? by slotValues
    override var testNetworkTypeProvider: TestNetworkTypeProvider? by slotValues
    override var uploadSpeedResultUploadMapper: UploadSpeedResultUploadMapper? by slotValues
    override var videoMeasurementResultMapper: VideoMeasurementResultMapper? by slotValues
    override var videoResourceGetterDependencies: ResourceGetterDependencies? by slotValues
    override var videoResultUploadMapper: VideoResultUploadMapper? by slotValues
    override var wifiStatus: WifiStatusCollectorFactory? by slotValues
    // --- end of what JobFactory builds the jobs from ---

    override fun crashReporter() = crashReporter
    override fun runtimeSupport() = runtimeSupport
    override fun sdkStateHandler() = sdkStateHandler
    override fun configResource() = configResource
    override fun privacyRepository() = collectionConsent
    override fun appVisibilityRepository() = appVisibilityRepository
    override fun taskScheduler() = taskScheduler
    override fun taskFactory() = taskFactory
    override fun taskMapper() = taskMapper
    override fun triggerFactory() = triggerFactory
    override fun receiverRegistry() = receiverRegistry
    override fun jobCatalog() = jobCatalog
    /**
     * Returns a new JobFactory on every call, so jobCatalog makes one for each name it resolves.
     */
    override fun jobFactory() = JobFactory(this)
    override fun configInitialiser() = configInitialiser
    override fun errorReporter() = crashReporter
    /**
     * The same slot instance as the dateTimeRepository given to the scheduler and task queue.
     */
    override fun clock() = dateTimeRepository
    override fun repository() = measurementDao
    override fun taskStatsRepository() = taskStatsRepository
    override fun connectivityHelper() = taskNetworkStatsCollectorFactory

    override fun keyValueRepository() = configKeyValueStore
    /**
     * Returns the device state source, as locationResource() of AppComponents.
     */
    override fun locationResource() = deviceStateSource
    override fun phoneStateListeners() = phoneStateRepositories

    /** The stored tasks, as StopTaskCommand looks a task up by name. */
    fun taskRegistry() = taskStore
    override fun sdkSettings() = settings
    override fun configMappers() = configMappers
    override fun configRepository() = configRepository
    /**
     * Built on the first call from components assigned by init, then cached in configUpdater; init
     * clears the cache, so the next call builds one for the new Application.
     */
    override fun configUpdater(): ConfigUpdater = configUpdater ?: ConfigUpdater(
        configRepository, configResource, configInitialiser, applicationConfig, measurementComponents
    ).also { configUpdater = it }

    companion object {
        @JvmStatic
        val current = AppGraph()

        /**
         * Reaches the crash reporter without init, because the reporter is made with the graph.
         */
        fun crashReporter() = current.crashReporter

        /** The SDK's version, as ConfigRepositoryImpl records it. */
        const val SDK_VERSION = "80.4.5"
    }
}
