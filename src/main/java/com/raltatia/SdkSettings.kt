package com.raltatia

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's persisted key-value settings, kept in the app's SharedPreferences file
 * "raltatia_sdk_settings", so values survive a restart of the process.
 */
class SdkSettings(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("raltatia_sdk_settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).commit()
    }

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).commit()
    }

    /** Stores a String, Boolean, Int, Long or Float under its own type; null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.commit()
    }

    /** Reads the value stored by [put]; the default's type says how to read it. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        if (!preferences.contains(key)) return default
        return (preferences.all[key] as? T) ?: default
    }

    fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }
}
