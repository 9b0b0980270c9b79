/*
 * Stand-in for Google Play services' security provider installer (not served by Maven Central):
 * a device without Play services, so it always reports them as not available.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {
    /** The status code for Play services missing from the device. */
    private static final int SERVICE_MISSING = 1;

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }
}
