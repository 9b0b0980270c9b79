/*
 * Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the consent
 * banner. It shows nothing; the callback of the last banner shown is answered only when a test
 * calls answer(...), which also makes the service hold those consents.
 */
package com.usercentrics.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UsercentricsBanner {
    private static Function1<? super UsercentricsConsentUserResponse, Unit> pending;

    public UsercentricsBanner(Context context, BannerSettings settings) {
    }

    public void showFirstLayer(UsercentricsLayout layout,
                               Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        pending = callback;
    }

    /** Test hook: answers the banner that is waiting; false when none is. */
    public static boolean answer(UsercentricsConsentUserResponse response) {
        Function1<? super UsercentricsConsentUserResponse, Unit> callback = pending;
        if (callback == null) {
            return false;
        }
        pending = null;
        Usercentrics.setConsents(response.getConsents());
        callback.invoke(response);
        return true;
    }
}
