package com.raltatia

/** Service state as the monitors report it; the NR fields stay null without an NR reading. */
data class ServiceStateSnapshot(
    @JvmField val state: Int?,
    @JvmField val nrStatus: Int? = null,
    @JvmField val nrBearer: Int? = null,
    @JvmField val nrState: Int? = null,
    @JvmField val nrFrequencyRange: Int? = null
)
