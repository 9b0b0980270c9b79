package com.raltatia.sdk.data.traceroute

import java.net.InetAddress

/**
 * Finds the hops to a host by probing with a growing TTL (InetAddress.isReachable with a TTL:
 * ICMP echo where the process may send it, else a TCP probe). A hop that answers ends the trace;
 * a TTL that gets no answer is an unknown hop. Without raw sockets, only the host itself answers.
 */
class Traceroute {
    data class Hop(val ttl: Int, val ip: String?, val rttMs: Long?)

    fun trace(host: String, maxHops: Int, timeoutMs: Int): List<Hop> {
        val address = InetAddress.getByName(host)
        val hops = ArrayList<Hop>()
        for (ttl in 1..maxHops) {
            val start = System.nanoTime()
            val reached = address.isReachable(null, ttl, timeoutMs)
            val rtt = (System.nanoTime() - start) / 1_000_000
            if (reached) {
                hops.add(Hop(ttl, address.hostAddress, rtt))
                break
            }
            hops.add(Hop(ttl, null, null))
        }
        return hops
    }
}
