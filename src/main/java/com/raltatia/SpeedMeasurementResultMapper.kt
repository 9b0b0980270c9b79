package com.raltatia

/**
 * Keeps the given DateFormatHolder available as dateTimeRepository.
 */
class SpeedMeasurementResultMapper(val dateTimeRepository: DateFormatHolder) {
}
