/*
 * Stand-in for androidx.appcompat's AppCompatDelegate (an AAR, not usable from Maven Central): a
 * small working replacement of the members the code calls. The app's screens are plain Activities,
 * which have no AppCompat delegate to apply a night mode to, so setting it changes nothing.
 */
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    public static void setDefaultNightMode(int mode) {
    }
}
