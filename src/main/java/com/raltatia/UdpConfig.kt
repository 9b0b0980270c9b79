package com.raltatia

/** The UDP part of the measurement config: the tests one is picked from, and how a run ends. */
data class UdpConfig(
    val configItems: List<UdpTestConfig> = emptyList(),
    val reportPartial: Boolean = false,
    val completionMethod: String = ""
)
