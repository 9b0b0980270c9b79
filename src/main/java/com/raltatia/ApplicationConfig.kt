package com.raltatia

/** What the config request tells the back end about the SDK, the app and the device. */
class ApplicationConfig(
    val secureInfoRepository: ConfigResource,
    val dcVersionCode: String,
    val deviceSdk: DeviceSdk,
    val appInfo: AppVersionProvider,
    val telephony: NetworkOperatorInfo,
    val configRepository: ConfigRepository,
    val userConsent: PrivacyRepository,
    /** Null until a location source is available; the request then carries no coordinates. */
    val locationRepository: LocationDataProvider?,
    val deviceIdProvider: DeviceIdProvider,
    val dependencyVersions: DependencyChecker,
    val dependencyChecker: DependencyChecker
)
