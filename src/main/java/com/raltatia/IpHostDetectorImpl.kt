/*
 * Resolves a URL's host to an IP address and canonical host name. Any exception, such as a
 * malformed URL or an unknown host, yields null.
 */
package com.raltatia

import java.net.InetAddress
import java.net.URL

class IpHostDetectorImpl: IpHostDetector {

    override fun detect(url: String): IpHostDetector.HostDetails? {
        return try {
            val inetAddress = InetAddress.getByName(URL(url).host)
            IpHostDetector.HostDetails(inetAddress.hostAddress, inetAddress.canonicalHostName)
        } catch (e: Exception) {
            null
        }
    }

}
