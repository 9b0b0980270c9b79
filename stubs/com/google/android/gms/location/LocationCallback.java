/* Stand-in for Google Play services location (not served by Maven Central): receives location updates. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
