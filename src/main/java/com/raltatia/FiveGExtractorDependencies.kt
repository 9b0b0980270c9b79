/*
 * Holds the 5G extractor factory together with the device SDK source.
 */
package com.raltatia

class FiveGExtractorDependencies(
    val fiveGExtractorFactory: FiveGExtractorFactory,
    val deviceSdk: DeviceSdk,
)
