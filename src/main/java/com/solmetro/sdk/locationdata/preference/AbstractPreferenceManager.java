/*
 * Gives subclasses typed reads with defaults and single-key writes over one private
 * SharedPreferences file. Each save opens its own editor and applies it, so the write is queued to
 * disk without blocking, and later reads in the same process already see the new value.
 */
package com.solmetro.sdk.locationdata.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed reads and writes over one SharedPreferences file, named by name and version together.
 */
public abstract class AbstractPreferenceManager {
    private final SharedPreferences preferences;

    protected AbstractPreferenceManager(Context context, String name, int version) {
        // Name and version are joined with a dot, e.g. "prefs" and 2 give the file "prefs.2", so a
        // new version reads and writes a different file from the old one.
        preferences = context.getSharedPreferences(name + "." + version, Context.MODE_PRIVATE);
    }

    protected String readString(String key) {
        return readString(key, null);
    }

    protected String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected long readLong(String key) {
        // An absent key reads as 0, which cannot be told apart from a stored 0.
        return readLong(key, 0L);
    }

    protected long readLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected boolean readBoolean(String key) {
        // An absent key reads as false.
        return preferences.getBoolean(key, false);
    }

    /**
     * A copy of the stored set (empty when none), safe to change.
     */
    protected Set<String> readStringSet(String key) {
        return new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
    }

    protected void saveString(String key, String value) {
        // apply writes in the background, so a failed disk write is never reported to the caller.
        preferences.edit().putString(key, value).apply();
    }

    protected void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    protected void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected void saveStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }
}
