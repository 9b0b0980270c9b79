package app.dorrato.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's credit (token) count, kept in the default shared preferences. Credits are earned
 * only by rewarded ads; a new install starts with none.
 */
public final class CounterStore {
    static final String KEY = "DorraToCredits";

    private CounterStore() {
    }

    public static int getCount(Context context) {
        return prefs(context).getInt(KEY, 0);
    }

    public static void setCount(Context context, int count) {
        prefs(context).edit().putInt(KEY, count).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
