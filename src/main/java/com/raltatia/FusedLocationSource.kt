/*
 * Wraps a fused location provider client behind LocationSource. One-shot queries block the calling
 * thread on Play services Tasks, while continuous updates go through one LocationCallback that
 * maps each raw Location to a LocationSample and hands it to the listener on the supplied
 * executor. requestLocationUpdates checks foreground or background permission, then location
 * permission, then the repository's enabled flag, before it picks a priority from config.
 * stopLocationUpdates removes that same callback object. The listener field is shared by the
 * callback and the guard branches, so it must be set before updates are requested, or errors and
 * samples go nowhere.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class FusedLocationSource(
    private val fusedLocationClient: FusedLocationProviderClient,
    private val systemStatus: DeviceStateSource,
    private val settingsClient: SettingsClient,
    private val permissionChecker: PermissionsRepository,
    private val configRepository: ConfigRepository,
    private val locationSettingsRepository: LocationSettingsRepository,
    private val deviceLocationMapper: ResultItemMapper<Location, LocationSample>,
    private val executor: Executor
) : LocationSource {

    private var listener: LocationSource.LocationListener? = null

    /**
     * Both register and remove use this one instance; replacing it would leave stopLocationUpdates
     * removing a callback that was never registered.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            val rawLocation = locationResult?.lastLocation
            if (rawLocation != null) {
                // Map on the callback thread, deliver on the executor
                val locationSample = deviceLocationMapper.map(rawLocation)
                // listener is read when the task runs on the executor, not when the result
                // arrives, so a setListener(null) in between drops the sample.
                executor.execute { listener?.onLocationSample(locationSample) }
                return
            }
            listener?.onLocationError("Location is null. Returning")
        }
    }

    override fun setListener(listener: LocationSource.LocationListener?) {
        this.listener = listener
    }

    override fun getLocationSettingsStatus(): LocationSettings {
        val locationRequest: LocationRequest =
            LocationRequest().setPriority(LocationRequest.PRIORITY_NO_POWER)
        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val taskResult = settingsClient.checkLocationSettings(builder.build())

        return try {
            // Blocks the caller for up to 30 seconds. Tasks.await throws on timeout or failure,
            // and also when called on the main thread, so this must run on a background thread.
            val response = Tasks.await(taskResult, 30, TimeUnit.SECONDS)
            val status = response.locationSettingsStates
            LocationSettings(
                status.isLocationUsable,
                status.isGpsUsable,
                status.isNetworkLocationUsable
            )
        } catch (e: Exception) {
            // Any failure or timeout yields a default LocationSettings instead of an exception.
            LocationSettings()
        }
    }

    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(): LocationSample {
        // Stays an empty sample when permission is missing, the task fails or exceeds 2 seconds,
        // or no cached location exists.
        var nullLocation = LocationSample()

        if (permissionChecker.hasLocationPermission() == false) {
            return nullLocation
        }

        try {
            val retrieveLocationTask = fusedLocationClient.lastLocation

            Tasks.await(retrieveLocationTask, 2, TimeUnit.SECONDS)
            // The result is null when the provider has no last known fix, and the empty sample is
            // kept.
            retrieveLocationTask.result?.let {
                nullLocation = deviceLocationMapper.map(it)
            }
        } catch (e: Exception) {
        }

        return nullLocation
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates() {
        val isVisible = systemStatus.isAppInForeground
        // This check runs before the plain permission check, so a backgrounded app without
        // background permission gets this message even if it also lacks location permission.
        if (isVisible == false && permissionChecker.hasBackgroundPermission() == false) {
            listener?.onLocationError("Cannot request a new location as we don't have background permission and app is in background.")
            return
        }

        if (permissionChecker.hasLocationPermission() == false) {
            listener?.onLocationError("Cannot request a new location as we don't have permission.")
            return
        }

        // Reads the repository's stored state and does not query settings here, so it is only as
        // fresh as the last update of that state.
        if (locationSettingsRepository.state.locationEnabled == false) {
            listener?.onLocationError("Location is not enabled")
            return
        }

        // Use high accuracy only with fine location permission and usable GPS,
        // otherwise fall back to balanced power accuracy.
        val permissions: LocationRequest =
            if (permissionChecker.hasFineLocationPermission() == true && locationSettingsRepository.state.gpsUsable) {
                createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY)
            } else {
                createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            }
            // Callbacks arrive on the main looper, where mapping runs; only delivery moves to the
            // executor.
            fusedLocationClient.requestLocationUpdates(
                permissions,
                locationCallback,
                Looper.getMainLooper()
        )
    }

    /**
     * Creates an instance of [LocationRequest] from config.
     */
    fun createLocationRequest(locationPriority: Int): LocationRequest {

        // Values of zero or less for expiration or update count leave the LocationRequest
        // defaults, e.g. numUpdates 1 stops after one fix, while 0 applies no limit from config.
        val conf = configRepository.measurementConfig.locationConfig
        val interval = conf.interval
        val fastestInterval = conf.fastestInterval
        val expirationTime = conf.expirationDuration
        val numUpdates = conf.numUpdates

        val locationRequest = LocationRequest().apply {
            this.interval = interval
            this.fastestInterval = fastestInterval
            this.priority = locationPriority
        }

        if (expirationTime > 0) {
            locationRequest.setExpirationDuration(expirationTime)
        }
        if (numUpdates > 0) {
            locationRequest.numUpdates = numUpdates
        }
        return locationRequest
    }

    override fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
