/*
 * Turns a ServiceState's network registration list into a JSON array string, one object per
 * registration with its domain, transport type, registration state, access technology and roaming
 * flag.
 */
package com.raltatia

import android.os.Build
import android.telephony.ServiceState
import org.json.JSONArray
import org.json.JSONObject

/** The network registrations (domain, transport, state, technology) of a ServiceState as JSON. */
class NetworkRegistrationInfoJson {
    fun toJson(serviceState: ServiceState?): String? {
        // The registration list getter used below exists from API 30 (R); on older devices, or
        // with no ServiceState, the result is null rather than an empty array.
        if (serviceState == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val array = JSONArray()
        serviceState.networkRegistrationInfoList.forEach { info ->
            array.put(JSONObject().apply {
                put("domain", info.domain)
                put("transportType", info.transportType)
                put("registrationState", info.registrationState)
                put("accessNetworkTechnology", info.accessNetworkTechnology)
                put("isRoaming", info.isRoaming)
            })
        }
        // An empty registration list gives "[]", not null.
        return array.toString()
    }
}
