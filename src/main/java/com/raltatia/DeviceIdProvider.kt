package com.raltatia

import java.util.UUID

/**
 * The client id of this device: created once as a random UUID, then kept in the SDK's settings so
 * every later run returns the same id.
 */
class DeviceIdProvider(private val settings: SdkSettings) {
    @Synchronized
    fun get(): String {
        settings.getString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        settings.putString(KEY_DEVICE_ID, id)
        return id
    }

    companion object {
        private const val KEY_DEVICE_ID = "device_id"
    }
}
