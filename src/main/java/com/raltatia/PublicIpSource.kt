package com.raltatia

/** The public IP: asked of the configured server, stored per connection type. */
interface PublicIpSource {
    fun storePublicIp(publicIp: PublicIpInfo)

    /** The public IP as the configured server sees this device, or null. */
    fun getConfigSnapshot(): String?
    fun getDeviceIpsJson(): String?
    fun clearPublicIpData()
}
