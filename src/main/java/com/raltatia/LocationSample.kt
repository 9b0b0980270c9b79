package com.raltatia

/**
 * One location fix as the SDK keeps it. The defaults describe "no fix", which [isValid] rejects.
 */
data class LocationSample(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val provider: String? = null,
    val elapsedRealtime: Long = 0L,
    val timestamp: Long = 0L,
    val time: Long = 0L,
    val altitude: Double = 0.0,
    val speed: Float = 0f,
    val bearing: Float = 0f,
    val accuracy: Float = 0f,
    val satellites: Int = 0,
    val isMock: Boolean = false
) {
    /** A fix is valid once it has a time and coordinates that lie on the globe. */
    fun isValid(): Boolean =
        time > 0 && (latitude != 0.0 || longitude != 0.0) &&
            latitude in -90.0..90.0 && longitude in -180.0..180.0
}
