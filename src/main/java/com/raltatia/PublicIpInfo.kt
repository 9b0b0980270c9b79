package com.raltatia

/** A public IP seen on one connection type, as DevicePublicIpRepository stores it. */
data class PublicIpInfo(
    val publicIp: String?,
    val time: Long?,
    val networkConnectionType: Int?,
    val ncIsNotVpn: Boolean?,
    /** The public IPs stored per connection type, as JSON (the CORE snapshot carries them). */
    val lastPublicIps: String? = null
)
