package com.raltatia

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.network.Downloader
import com.raltatia.sdk.domain.task.ConfigInitialiser
import java.util.concurrent.ExecutorService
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

    val crashReporter = CrashReporter()

    val configMappers = ConfigMappers(crashReporter)

    lateinit var application: Application
        private set
    lateinit var settings: DeviceInfoProvider
        private set
    lateinit var clientInfo: ClientInfo
        private set
    lateinit var collectionConsent: PrivacyRepository
        private set
    lateinit var deviceIdTimeProvider: DeviceIdProvider
        private set
    lateinit var sdkConfig: SdkConfig
        private set
    lateinit var rightToBeForgottenApi: RightToBeForgottenApi
        private set
    lateinit var initialiser: SdkInitialiser
        private set
    lateinit var configRepository: ConfigRepository
        private set
    lateinit var configResource: ConfigResource
        private set
    lateinit var configInitialiser: ConfigInitialiser
        private set
    lateinit var applicationConfig: ApplicationConfig
        private set

    /** The stored job results, in the SDK's database. */
    lateinit var measurementDao: MeasurementDao
        private set

    /** The downloader and upload client of the SDK's requests. */
    val measurementComponents: MeasurementComponents = object : MeasurementComponents {
        private val downloader = HttpDownloader()
        private val uploadClient = HttpUploader(TrafficStatTagger(), crashReporter)
        override fun getMeasurementConfig(): UploadClient = uploadClient
        override fun getDownloader(): Downloader = downloader
    }

    /** Made on the first config update and shared by the later ones. */
    var configUpdater: ConfigUpdater? = null

    @Synchronized
    fun init(application: Application) {
        if (this::application.isInitialized && this.application === application) return
        val settings = DeviceInfoProvider(application)
        this.settings = settings
        clientInfo = ClientInfo(
            application,
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        )
        collectionConsent = GdprConsentStore(settings)
        deviceIdTimeProvider = DeviceIdProvider(settings)
        sdkConfig = SdkConfig(settings)
        rightToBeForgottenApi = RightToBeForgottenApi(
            HttpRightToBeForgottenProcessor(settings), ioExecutor, settings
        )
        initialiser = SdkInitialiser(this)
        configRepository = ConfigRepositoryImpl(this)
        configResource = ConfigResource(settings)
        configInitialiser = ConfigInitialiser(configRepository, configMappers, DateFormatHolder())
        measurementDao = DatabaseMeasurementDao(
            ContentProviderDatabaseSource(
                application.contentResolver, SdkProviderUris(SdkDatabaseProvider.authority(application)),
                DeviceSdk(), crashReporter
            ),
            JobResultTable()
        )
        val dependencyChecker = DependencyChecker(ExoPlayerProvider())
        applicationConfig = ApplicationConfig(
            configResource, SDK_VERSION, DeviceSdk(), AppVersionProvider(application),
            NetworkOperatorInfo(application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?),
            configRepository, collectionConsent, null, deviceIdTimeProvider,
            dependencyChecker, dependencyChecker
        )
        this.application = application
    }

    override fun crashReporter() = crashReporter
    override fun deviceInfo() = settings
    override fun configMappers() = configMappers
    override fun configRepository() = configRepository
    override fun configUpdater(): ConfigUpdater = configUpdater ?: ConfigUpdater(
        configRepository, configResource, configInitialiser, applicationConfig, measurementComponents
    ).also { configUpdater = it }

    companion object {
        @JvmStatic
        val current = AppGraph()

        fun crashReporter() = current.crashReporter

        /** The SDK's version, as ConfigRepositoryImpl records it. */
        const val SDK_VERSION = "80.4.5"
    }
}
