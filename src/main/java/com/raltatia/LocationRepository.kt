package com.raltatia

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the newest location fix from a [LocationSource] and tells listeners when it changes or
 * when the source reports an error. The location settings are read afresh before updates are asked.
 */
class LocationRepository(private val locationSource: LocationSource, private val locationSettings: LocationSettingsRepository) :
    LocationDataProvider, LocationSource.LocationListener {

    @Volatile
    private var location = LocationSample()
    private val alertListeners = CopyOnWriteArrayList<LocationDataProvider.DataAlertListener>()
    private val changeListeners = CopyOnWriteArrayList<LocationDataProvider.DataChangeListener>()

    override fun start() {
        locationSource.setListener(this)
        locationSettings.start()
        locationSource.requestLocationUpdates()
    }

    override fun stop() {
        locationSource.stopLocationUpdates()
    }

    /** Takes the provider's cached fix when it is valid, then asks for a new one. */
    override fun refresh() {
        val lastKnown = locationSource.getLastKnownLocation()
        if (lastKnown.isValid()) {
            onLocationSample(lastKnown)
        }
        start()
    }

    override fun getLocation(): LocationSample = location

    /** The device's location settings, asked of the source (this blocks). */
    fun getLocationSettings(): LocationSettings = locationSource.locationSettingsStatus

    override fun onLocationSample(locationSample: LocationSample) {
        location = locationSample
        changeListeners.forEach { it.onLocationChanged(locationSample) }
    }

    override fun onLocationError(error: String) {
        alertListeners.forEach { it.onAlert() }
    }

    override fun addAlertListener(dataAlertListener: LocationDataProvider.DataAlertListener) {
        alertListeners.addIfAbsent(dataAlertListener)
    }

    override fun addChangeListener(dataChangeListener: LocationDataProvider.DataChangeListener) {
        changeListeners.addIfAbsent(dataChangeListener)
    }

    override fun removeAlertListener(dataAlertListener: LocationDataProvider.DataAlertListener) {
        alertListeners.remove(dataAlertListener)
    }

    override fun removeChangeListener(dataChangeListener: LocationDataProvider.DataChangeListener) {
        changeListeners.remove(dataChangeListener)
    }

    override fun hasAlertListener(dataAlertListener: LocationDataProvider.DataAlertListener) =
        alertListeners.contains(dataAlertListener)

    override fun hasChangeListener(dataChangeListener: LocationDataProvider.DataChangeListener) =
        changeListeners.contains(dataChangeListener)
}
