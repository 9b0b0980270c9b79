/*
 * Groups device, configuration, permission and location dependencies into one holder. The
 * telephony instance is built once from the factory when the holder is constructed.
 */
package com.raltatia

class DeviceServices(
    val deviceHardware: DeviceHardware,
    telephonyFactory: TelephonyFactory,
    val parentApplication: AppVersionProvider,
    val dateTimeRepository: DateTimeRepository,
    val installationInfoRepository: DeviceIdProvider,
    val configRepository: ConfigRepository,
    val secureInfoRepository: ConfigResource,
    val permissionChecker: PermissionsRepository,
    val locationRepository: LocationDataProvider,
    val sdkVersion: Int,
) {
    val telephony = telephonyFactory.create()
}
