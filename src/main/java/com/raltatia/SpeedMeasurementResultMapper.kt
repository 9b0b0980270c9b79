package com.raltatia

/**
 * Keeps the given DateTimeRepository available as dateTimeRepository.
 */
class SpeedMeasurementResultMapper(val dateTimeRepository: DateTimeRepository) {
}
