/*
 * Stand-in for Google Play services' fused location provider (not served by Maven Central): a
 * device, backed by the platform LocationManager. It has no location of its own: fixes come only
 * from the platform providers (under Robolectric, from what a test gives them).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any enabled provider holds, or null when none holds one. */
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Registering a callback again replaces its earlier request. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (++delivered >= request.getNumUpdates()) {
                    removeLocationUpdates(callback);
                }
            }
        };
        try {
            // The request's fastest interval is not passed on here, whereas Play services uses it
            // to cap how often fixes may arrive, even above the interval's rate.
            locationManager.requestLocationUpdates(providerFor(request.getPriority()), request.getInterval(), 0f, listener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * Play services fuses its sources, but here one platform provider is picked: balanced priority
     * (102) gives network, for example, with passive when the device lacks the chosen one.
     */
    private String providerFor(int priority) {
        String provider;
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (priority == LocationRequest.PRIORITY_NO_POWER) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        return locationManager.getAllProviders().contains(provider) ? provider : LocationManager.PASSIVE_PROVIDER;
    }
}
