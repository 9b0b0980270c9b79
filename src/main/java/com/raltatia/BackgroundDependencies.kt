/*
 * Holds a background config together with permission, executor, crash-reporting and device-SDK
 * collaborators as read-only properties.
 */
package com.raltatia

import com.raltatia.MeasurementConfig.BackgroundConfig

class BackgroundDependencies(
    val backgroundConfig: BackgroundConfig,
    val permissionChecker: PermissionsRepository,
    val executorFactory: ExecutorFactory,
    val crashReporter: CrashReporter,
    val deviceSdk: DeviceSdk
)
