package com.raltatia

import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/** Writes an address the way the results carry it. */
fun interface IpFormatter {
    fun format(address: String): String
}

/** IPv4 literals as dotted quads. */
class InetAddressProvider : IpFormatter {
    override fun format(address: String): String = InetAddress.getByName(address).hostAddress ?: address
}

/** IPv6 literals without scope, in lower case. */
class HostnameResolver : IpFormatter {
    override fun format(address: String): String = address.substringBefore('%').lowercase()
}

data class DeviceIpAddress(val address: String, val isIpv6: Boolean)

data class NetworkInterfaceIps(val name: String, val addresses: List<DeviceIpAddress>)

/**
 * Asks a public-IP server which address it sees: an HTTP GET whose body is the address.
 */
class DeviceIpResolver(
    val ipv4Formatter: IpFormatter,
    val ipv6Formatter: IpFormatter,
    private val timeoutMs: Int = 10000
) {
    /** The trimmed body of a 2xx answer, else null; I/O errors are thrown. */
    fun resolve(url: String): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            if (connection.responseCode !in 200..299) null
            else connection.inputStream.bufferedReader().use { it.readText() }.trim().ifEmpty { null }
        } finally {
            connection.disconnect()
        }
    }
}
