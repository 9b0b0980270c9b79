/*
 * Combines SpeedTestConfig values with a TestServer to build the latency, download and upload
 * tests. Each transfer test gets a fresh event log and an HttpConfig whose two timeouts both come
 * from timeoutMs. The server endpoint's scheme picks the payload class: https endpoints get a TLS
 * connection class, others the plain download payload or the streaming POST upload. One datagram
 * channel provider is kept for the factory's lifetime.
 */
package com.raltatia

import android.content.Context
import android.telephony.TelephonyManager
import com.raltatia.sdk.common.measurements.speedtest.SpeedTest

/**
 * Builds the tests the measurement jobs run: latency, HTTP download and upload (one stream per
 * thread, http or https), and the UDP channels.
 */
class TestFactory(
    val context: Context,
    private val permissionChecker: PermissionChecker,
    private val eventLogFactory: EventLogFactory,
    private val sampler: Sampler,
    private val serviceStateMonitorFactory: ServiceStateMonitorFactory,
    val testNetworkTypeProvider: TestNetworkTypeProvider,
    val resourceGetterDependencies: ResourceGetterDependencies,
    val connectivityRepository: NetworkStateProvider,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyManager: TelephonyManager?,
    private val dateTimeRepository: DateTimeRepository
) {
    val socketProvider = DatagramChannelProvider()

    fun createLatencyTest(config: SpeedTestConfig, backgroundConfig: Any?): SpeedTest = LatencyTest(config)

    /**
     * timeoutMs is narrowed with toInt for both HttpConfig timeouts, so it must fit an Int to keep
     * its value; the single payload built here is the test's only server, and the thread count and
     * duration come from the config.
     */
    fun createDownloadTest(config: SpeedTestConfig, server: TestServer, timeoutMs: Long): DownloadSpeedTest =
        DownloadSpeedTest(
            config.mStartTimestamp, config.mDownloadThreads, HttpConfig(timeoutMs.toInt(), timeoutMs.toInt(), false),
            listOf(downloadPayload(server, timeoutMs)), config.mDownloadDuration, eventLogFactory.create()
        )

    /**
     * Duration and payload are set on the test after it is built rather than passed in, and each
     * upload test gets its own service-state monitor for the factory's TelephonyManager.
     */
    fun createUploadTest(config: SpeedTestConfig, server: TestServer, timeoutMs: Long, errorCallback: UploadSpeedTest.ErrorCallback?): UploadSpeedTest =
        UploadSpeedTest(
            config.mStartTimestamp, config.mUploadThreads, HttpConfig(timeoutMs.toInt(), timeoutMs.toInt(), false),
            config, eventLogFactory.create(), sampler, serviceStateMonitorFactory.createServiceStateMonitor(telephonyManager, false, ""),
            0, 65536, 0, 65536, errorCallback
        ).apply {
            testDurationMs = config.mUploadDuration
            payload = uploadPayload(server, timeoutMs)
        }

    private fun isHttps(server: TestServer) = server.endpoint.startsWith("https:", ignoreCase = true)

    /**
     * For https the download uses TlsHttpUrlConnection, which is not given the timeout; the plain
     * path uses DownloadPayload with it.
     */
    fun downloadPayload(server: TestServer, timeoutMs: Long): TransferPayload = Endpoint(server.name, server.endpoint).let {
        if (isHttps(server)) TlsHttpUrlConnection(it) else DownloadPayload(it, timeoutMs)
    }

    /**
     * The plain upload path is StreamPayload, which opens a POST connection with output enabled.
     */
    fun uploadPayload(server: TestServer, timeoutMs: Long): TransferPayload = Endpoint(server.name, server.endpoint).let {
        if (isHttps(server)) TrustingHttpConnection(it, timeoutMs) else StreamPayload(it, timeoutMs)
    }

    /** The service-state monitor that runs alongside a video test. */
    fun createServiceStateMonitor(): ServiceStateMonitor = serviceStateMonitorFactory.createServiceStateMonitor(telephonyManager, false, "")
}
