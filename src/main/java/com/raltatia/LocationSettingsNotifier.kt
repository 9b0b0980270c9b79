package com.raltatia

/**
 * The notifier of the location settings triggers; they read locations through locationRepository.
 */
abstract class LocationSettingsNotifier(
    val locationRepository: LocationRepository
) : BaseNotifier()
