/*
 * Caches the location settings status read from a LocationSource and tells registered listeners
 * when the enabled flag changes. Each start call reads once, so it must be called again to
 * refresh. locationSource must be assigned before start.
 */
package com.raltatia

import java.util.ArrayList

class LocationStatusMonitor : LocationSettingsRepository {

    /**
     * With this all-false start, a first read with location disabled changes nothing and notifies
     * no one.
     */
    private var lastLocationStatus: LocationSettings = LocationSettings(false, false, false)
    private val listeners = ArrayList<LocationSettingsRepository.StateListener>()

    lateinit var locationSource: LocationSource

    override fun start() {
        val locationStatus = locationSource.locationSettingsStatus

        // Only notify listeners when location availability changes
        if (locationStatus == lastLocationStatus ||
            locationStatus.locationEnabled == lastLocationStatus.locationEnabled
        ) {
            return
        }

        lastLocationStatus = locationStatus

        synchronized(listeners) {
            for (listener in listeners) {
                listener.onStateChanged(locationStatus)
            }
        }
    }

    override fun getState() = lastLocationStatus

    override fun addListener(listener: LocationSettingsRepository.StateListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun removeListener(listener: LocationSettingsRepository.StateListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
