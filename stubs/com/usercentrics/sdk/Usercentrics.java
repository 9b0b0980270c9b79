/*
 * Stand-in for the Usercentrics consent SDK's public API (not served by any registry): a plain
 * consent service with no server. It holds no consent until a test's own call gives one
 * (setConsents, or an answer to the banner through UsercentricsBanner.answer); while it holds none,
 * isReady reports that consent must be collected.
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
    private static UsercentricsOptions options;
    private static List<UsercentricsServiceConsent> consents = Collections.emptyList();

    private Usercentrics() {
    }

    public static void initialize(Context appContext, UsercentricsOptions usercentricsOptions) {
        options = usercentricsOptions;
    }

    /** Answers on the main thread: the ready status once initialised, else an error. */
    public static void isReady(Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                               Function1<? super UsercentricsError, Unit> onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (options == null) {
                onFailure.invoke(new UsercentricsError("Usercentrics was not initialized"));
            } else {
                List<UsercentricsServiceConsent> given = consents;
                onSuccess.invoke(new UsercentricsReadyStatus(given.isEmpty(), given));
            }
        });
    }

    /** Test hook: the consents the service holds from now on (an empty list takes them back). */
    public static void setConsents(List<UsercentricsServiceConsent> serviceConsents) {
        consents = Collections.unmodifiableList(new ArrayList<>(serviceConsents));
    }
}
