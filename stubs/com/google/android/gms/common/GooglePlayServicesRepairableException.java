/* Stand-in for Google Play services (not served by Maven Central): thrown when Play services need a repair by the user. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
