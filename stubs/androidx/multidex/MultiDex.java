/*
 * Stand-in for androidx.multidex (an AAR, not usable from Maven Central): a small working
 * replacement. The runtimes this app runs on (API 21 and up, and the JVM under Robolectric) load
 * every dex file themselves, so installing is nothing to do, as in the library on those runtimes.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
