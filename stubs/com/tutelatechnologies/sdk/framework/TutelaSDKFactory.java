/* Stand-in for the Tutela SDK (not served by any registry): hands out the one plain TutelaSDK stand-in. */
package com.tutelatechnologies.sdk.framework;

public final class TutelaSDKFactory {
    private static final TutelaSDK SDK = new TutelaSDK();

    private TutelaSDKFactory() {
    }

    public static TutelaSDK getTheSDK() {
        return SDK;
    }
}
