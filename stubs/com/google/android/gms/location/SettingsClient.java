/*
 * Stand-in for Google Play services' location settings client (not served by Maven Central): a
 * device, answering from the platform LocationManager which location providers are enabled.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    public SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean on = locationManager.isLocationEnabled();
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(
                on && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                on && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))));
    }
}
