package com.raltatia

/**
 * Base for jobs that read locations through locationRepository.
 */
abstract class BaseLocationJob(
    val locationRepository: LocationRepository
) : BaseNotifier()
