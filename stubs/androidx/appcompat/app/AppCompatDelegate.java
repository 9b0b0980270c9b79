/*
 * Stand-in for androidx.appcompat's AppCompatDelegate (an AAR, not usable from Maven Central): a
 * small working replacement of the members the code calls. It keeps the app-wide night mode; the
 * app's screens are plain Activities, which have no AppCompat delegate to apply it to.
 */
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    AppCompatDelegate() {
    }

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }
}
