package com.raltatia

/**
 * The speed-test part of the measurement config: the ping, download and upload servers and how
 * each test runs. Empty server lists make a test measure nothing.
 */
data class LatencyConfig(
    val pingServers: List<TestServer> = emptyList(),
    val downloadServers: List<TestServer> = emptyList(),
    val uploadServers: List<TestServer> = emptyList(),
    val pingCount: Int = 10,
    val pingDelayMs: Int = 0,
    val pingTimeoutMs: Int = 2000,
    val pingRetries: Int = 1,
    val downloadThreads: Int = 4,
    val uploadThreads: Int = 4,
    val downloadDurationMs: Long = 10000,
    val uploadDurationMs: Long = 10000,
    val downloadRetries: Int = 0,
    val uploadRetries: Int = 0,
    val maxConcurrency: Int = 4
)
