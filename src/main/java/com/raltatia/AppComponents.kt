package com.raltatia

/** What the SDK's commands and repositories take from the service locator ([AppGraph]). */
interface AppComponents {
    fun crashReporter(): CrashReporter
    fun deviceInfo(): DeviceInfoProvider
    fun configMappers(): ConfigMappers
    fun configRepository(): ConfigRepository
    fun configUpdater(): com.raltatia.sdk.domain.ConfigUpdater
}
