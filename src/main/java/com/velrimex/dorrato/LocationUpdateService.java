/*
 * When started, registers itself for GPS updates if fine location is granted, and it removes that
 * registration when destroyed. With the setting on, each update posts a notification or replaces
 * the earlier one.
 */
package com.velrimex.dorrato;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Follows the device location once the user consented and granted the permission (started from
 * ActivityMain). With "LOCATION_NOTIFICATION_ENABLED" set in the settings, a notification tells of
 * each update.
 */
public class LocationUpdateService extends Service implements LocationListener {
    static final String CHANNEL = "location_updates";

    /** Called on delete all / new session; the service keeps no state between updates to forget. */
    static void reset() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Asks for a minimum interval of 60000 ms and no minimum distance, with updates
                // delivered on the main looper. A failure is only logged, and the service keeps
                // running.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 0f, this, Looper.getMainLooper());
            } catch (Exception e) {
                Log.w("LocationUpdateService", "no location updates: " + e.getMessage());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LOCATION_NOTIFICATION_ENABLED", false)) {
            NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists leaves it unchanged, so calling this on
                // each update does no harm.
                notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "Location", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("Location updated")
                    .setContentText(location.getLatitude() + ", " + location.getLongitude());
            // The fixed id 1 makes each update replace the previous notification instead of adding
            // another.
            notifications.notify(1, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // The manager holds this service as its listener until it is removed here.
            manager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to the service; it can only be started.
        return null;
    }
}
