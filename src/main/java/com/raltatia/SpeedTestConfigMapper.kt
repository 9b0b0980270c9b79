/*
 * Copies a LatencyConfig's server lists and its ping, thread, duration, retry and concurrency
 * settings one to one into a new SpeedTestConfig. It then sets the server-selection method and
 * stamps the start time.
 */
package com.raltatia

import com.raltatia.sdk.common.configurations.ServerSelectionMethod

/** Turns the config's speed-test settings into the settings the tests read. */
class SpeedTestConfigMapper(private val crashReporter: CrashReporter) {
    fun map(config: LatencyConfig): SpeedTestConfig = SpeedTestConfig().apply {
        mPingServers = config.pingServers
        mDownloadServers = config.downloadServers
        mUploadServers = config.uploadServers
        mPingCount = config.pingCount
        mPingDelay = config.pingDelayMs
        mPingTimeout = config.pingTimeoutMs
        mPingRetries = config.pingRetries
        mDownloadThreads = config.downloadThreads
        mUploadThreads = config.uploadThreads
        mDownloadDuration = config.downloadDurationMs
        mUploadDuration = config.uploadDurationMs
        mDownloadRetries = config.downloadRetries
        mUploadRetries = config.uploadRetries
        mMaxConcurrency = config.maxConcurrency
        // Server selection is not read from the config: every mapped SpeedTestConfig gets
        // ServerSelectionMethod.ALL.
        mServerSelectionMethod = ServerSelectionMethod.ALL
        // The start time is the moment of mapping, so each call gives a new timestamp; TestFactory
        // passes it to the download and upload tests it builds.
        mStartTimestamp = System.currentTimeMillis()
    }
}
