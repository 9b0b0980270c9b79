package com.raltatia

/**
 * The server a download or upload test uses: the one the task's latency job found fastest (its
 * samples in the shared job data), else the first configured.
 */
internal fun pickSpeedServer(servers: List<TestServer>?, samples: List<LatencyResultItem>?): TestServer? {
    if (servers.isNullOrEmpty()) return null
    val fastest = samples?.minByOrNull { it.medianLatency }?.serverName
    return servers.firstOrNull { it.name == fastest } ?: servers.first()
}
