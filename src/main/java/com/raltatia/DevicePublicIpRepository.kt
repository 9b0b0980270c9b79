/*
 * Persists the latest public IP in a key-value store, both as one flat value with its time and as
 * a JSON map holding one entry per network connection type. It also builds a JSON list of the
 * device's non-loopback interface addresses. storePublicIp reads the map through getLastPublicIps,
 * merges the new entry and writes it back, and clearPublicIpData removes all three keys.
 */
package com.raltatia

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DevicePublicIpRepository(
    private val configRepository: ConfigRepository,
    private val deviceIpResolver: DeviceIpResolver,
    private val keyValueRepository: SdkSettings
) : PublicIpSource {

    override fun storePublicIp(publicIp: PublicIpInfo) {
        with(keyValueRepository) {
            put(KEY_LAST_PUBLIC_IP, publicIp.publicIp)
            put(KEY_LAST_PUBLIC_IP_TIME, publicIp.time)

            val ncType = publicIp.networkConnectionType
            val ip = publicIp.publicIp
            val time = publicIp.time
            val ncIsNotVpn = publicIp.ncIsNotVpn

            val lastIps = getLastPublicIps()

            var jsonObject = JSONObject()
            // getLastPublicIps returns "{}" when the key is absent, so this is false only if an
            // empty string was stored; unparsable text falls back to a fresh empty object, which
            // then overwrites the stored map.
            if (lastIps.isNotEmpty()) {
                try {
                    jsonObject = JSONObject(lastIps)
                } catch (jsonException: JSONException) {
                    // then jsonObject must be new, ok to proceed..
                }
            }

            val insideObject: JSONObject? = try {
                // putOpt skips null values, so null fields are left out of the entry rather than
                // stored as JSON null.
                JSONObject().apply {
                    putOpt("network_connection_type", ncType)
                    putOpt("public_ip", ip)
                    putOpt("time", time)
                    putOpt("nc_is_not_vpn", ncIsNotVpn)
                }
            } catch (jsonException: JSONException) {
                // Entry could not be built, store nothing for this connection type
                null
            }
            try {
                // Only the key for this connection type is replaced, so entries for other types
                // survive; putOpt does nothing with a null entry, which keeps the earlier entry
                // for this type.
                jsonObject.putOpt(ncType.toString(), insideObject)
            } catch (jsonException: JSONException) {
                // Keep the previously stored entries unchanged
            }

            put(KEY_LAST_PUBLIC_IPS, jsonObject.toString())
        }
    }

    /**
     * Resolves the configured measurement URL through deviceIpResolver; any exception, including
     * one from reading the config, gives null.
     */
    override fun getConfigSnapshot(): String? {
        return try {
            deviceIpResolver.resolve(configRepository.measurementConfig.settings.url)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Nests the formatted addresses as [{"name":{"ipv4":...,"ipv6":...}}]; the result is always a
     * string, and it is "[]" when nothing was found.
     */
    override fun getDeviceIpsJson(): String? {
        val interfaceIpsList = ArrayList<NetworkInterfaceIps>()
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val displayName = networkInterface.displayName
                val inetAddresses = networkInterface.inetAddresses
                val addresses = ArrayList<DeviceIpAddress>()
                while (inetAddresses.hasMoreElements()) {
                    val address = inetAddresses.nextElement()
                    if (!address.isLoopbackAddress) {
                        if (address is Inet6Address) {
                            // Strip the interface scope suffix from the IPv6 address
                            val hostAddress = address.hostAddress.replace("%$displayName", "")
                            addresses.add(DeviceIpAddress(hostAddress, true))
                            continue
                        }
                        if (address is Inet4Address) {
                            addresses.add(DeviceIpAddress(address.hostAddress, false))
                        }
                    }
                }
                if (addresses.isNotEmpty()) {
                    interfaceIpsList.add(NetworkInterfaceIps(displayName, addresses))
                }
            }
        } catch (e: Exception) {
            // Keep whatever was collected before the failure
        }

        val jsonArray = JSONArray()
        for (interfaceIps in interfaceIpsList) {
            val interfaceObject = JSONObject()
            try {
                val ipsObject = JSONObject()
                for (ipAddress in interfaceIps.addresses) {
                    if (ipAddress.isIpv6) {
                        // put replaces any earlier value under the same key, so each interface
                        // object ends with the last formatted address of each family.
                        ipsObject.put("ipv6", deviceIpResolver.ipv6Formatter.format(ipAddress.address))
                        continue
                    }
                    ipsObject.put("ipv4", deviceIpResolver.ipv4Formatter.format(ipAddress.address))
                }
                interfaceObject.put(interfaceIps.name, ipsObject)
            } catch (e: JSONException) {
            }
            // An interface whose object failed to build is still appended, as an empty object.
            jsonArray.put(interfaceObject)
        }
        return jsonArray.toString()
    }

    /**
     * Removing all three keys together makes later reads of the map see the "{}" default.
     */
    override fun clearPublicIpData() {
        with(keyValueRepository) {
            remove(KEY_LAST_PUBLIC_IP)
            remove(KEY_LAST_PUBLIC_IP_TIME)
            remove(KEY_LAST_PUBLIC_IPS)
        }
    }

    fun getLastPublicIps(): String {
        return keyValueRepository.get(KEY_LAST_PUBLIC_IPS, "{}")
    }

    companion object {
        private const val KEY_LAST_PUBLIC_IP_TIME = "last_public_ip_time"
        private const val KEY_LAST_PUBLIC_IP = "last_public_ip"
        private const val KEY_LAST_PUBLIC_IPS = "last_public_ips"
    }
}
