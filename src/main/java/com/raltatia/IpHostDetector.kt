package com.raltatia

/** Resolves the address and canonical host name of a URL's host. */
interface IpHostDetector {
    class HostDetails(val ip: String?, val host: String?)

    fun detect(url: String): HostDetails?
}
