/*
 * Works out the device's mobile data network type, choosing the source from the OS level, the
 * app's target SDK level and the permissions granted. On Android Q and later, when the app targets
 * Q or later and lacks phone state permission, it falls back to the ConnectivityManager subtype of
 * the first mobile network it finds, or 0. Otherwise it asks the TelephonyManager, preferring
 * getDataNetworkType on R and later when the permission is held, and returns -1 when no
 * TelephonyManager is given.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NetworkTypeResolver {
    public Context context;
    public ClockProvider clockProvider;
    @Nullable
    public final ConnectivityManager connectivityManager;
    @NonNull
    public final PermissionChecker permissionChecker;

    /**
     * Default constructor
     *
     * @param context           needed to get system services and the target SDK version
     * @param permissionChecker used to check which permissions are granted
     * @param clockProvider     SDK version helper
     */
    public NetworkTypeResolver(@NonNull Context context,
                               @NonNull PermissionChecker permissionChecker,
                               @NonNull ClockProvider clockProvider) {
        this.context = context;
        this.clockProvider = clockProvider;
        // Fetched once here and annotated nullable, because getSystemService can return null.
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.permissionChecker = permissionChecker;
    }

    /**
     * trying to get network type
     *
     * @return network type
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public int getNetworkType(TelephonyManager telephonyManager) {
        boolean hasPhoneStatePermission = permissionChecker.hasPhoneStatePermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If the package lookup throws, the value stays -1, the target check below fails and
            // the Q-only branch is skipped.
            int targetSdkVersion = -1;
            try {
                String packageName = context.getPackageName();
                targetSdkVersion = context.getPackageManager()
                        .getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Example: an app targeting SDK 30 without phone state permission takes this branch
            // and never reaches the TelephonyManager, while an app targeting SDK 28 skips it.
            if (targetSdkVersion >= Build.VERSION_CODES.Q && !hasPhoneStatePermission) {
                if (permissionChecker.hasNetworkStatePermission()) {
                    // Returns the subtype of the first network whose type is mobile; Wi-Fi and
                    // other network types are passed over.
                    for (Network network : connectivityManager.getAllNetworks()) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            return networkInfo.getSubtype();
                        }
                    }
                }
                // 0 covers both a missing network state permission and no mobile network being
                // found.
                return 0;
            }
        }
        // getDataNetworkType is used only on R or later, with the permission held and a
        // TelephonyManager present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasPhoneStatePermission && telephonyManager != null) {
            //requires phone state permission
            return telephonyManager.getDataNetworkType();
        }
        // Reached before R, or when the permission is missing but the Q branch above did not
        // apply, for example when the app targets below Q.
        if (telephonyManager != null) {
            //requires phone state permission
            return telephonyManager.getNetworkType();
        }
        // Only reached when no TelephonyManager was passed and the Q branch did not return.
        return -1;
    }
}
