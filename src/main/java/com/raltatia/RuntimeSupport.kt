package com.raltatia

/** Whether the SDK can run on this platform level; needs no Context, so it is read before init. */
class RuntimeSupport(private val deviceSdk: DeviceSdk = DeviceSdk()) {
    val isSupported: Boolean
        get() = deviceSdk.isAtLeastApi18()
}
