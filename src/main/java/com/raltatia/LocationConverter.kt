/*
 * Converts between Android Location objects and LocationSample in both directions. toLocation
 * rebuilds a Location from a stored sample. map, the ResultItemMapper entry point, captures a
 * fresh sample and stamps it with the current clock. DeviceSdk checks decide whether elapsed
 * realtime comes from the location and whether the mock flag is read.
 */
package com.raltatia

import android.location.Location
import android.os.Bundle
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.NANOSECONDS

class LocationConverter(
    private val deviceSdk: DeviceSdk,
    private val dateTimeRepository: DateTimeRepository
) : ResultItemMapper<Location, LocationSample> {

    fun toLocation(input: LocationSample): Location {
        return Location(input.provider).apply {
            latitude = input.latitude
            longitude = input.longitude
            altitude = input.altitude
            speed = input.speed
            bearing = input.bearing
            accuracy = input.accuracy
            time = input.time
            if (deviceSdk.supportsElapsedRealtimeNanos()) {
                // Milliseconds become nanoseconds, so 1500 becomes 1,500,000,000. map truncates on
                // the way back, turning 1,500,999,999 ns into 1500 ms.
                elapsedRealtimeNanos = NANOSECONDS.convert(
                    input.elapsedRealtime,
                    MILLISECONDS
                )
            }
            // Negative counts are also skipped, so map returns them as 0.
            val satCount = input.satellites
            // A count of 0 leaves extras unset, and map reads a missing extra back as 0,
            // so the value survives the round trip.
            if (satCount > 0) {
                extras = Bundle().apply {
                    putInt("satellites", input.satellites)
                }
            }
        }
    }

    override fun map(input: Location): LocationSample {
        val satCount = input.extras?.getInt("satellites", 0) ?: 0
        // Without elapsedRealtimeNanos support, the device's current elapsed realtime is used
        // instead of the fix's own.
        val elapsedRealtime =
            if (deviceSdk.supportsElapsedRealtimeNanos())
                MILLISECONDS.convert(
                    input.elapsedRealtimeNanos,
                    NANOSECONDS
                )
            else dateTimeRepository.elapsedRealtime()
        // timestamp records when map runs, while time keeps the fix time from the Location.
        val timestamp = dateTimeRepository.currentTimeMillis()
        var isMock = false
        if (deviceSdk.supportsMockLocation()) {
            isMock = input.isFromMockProvider
        }

        return LocationSample(
            latitude = input.latitude,
            longitude = input.longitude,
            provider = input.provider,
            elapsedRealtime = elapsedRealtime,
            timestamp = timestamp,
            time = input.time,
            altitude = input.altitude,
            speed = input.speed,
            bearing = input.bearing,
            accuracy = input.accuracy,
            satellites = satCount,
            isMock = isMock
        )
    }

}
