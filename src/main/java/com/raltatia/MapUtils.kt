package com.raltatia

/** Puts into result maps only the values that are present. */
object MapUtils {
    @JvmStatic
    fun <V : Any> put(map: MutableMap<String, V>, key: String, value: V?) {
        if (value != null) map[key] = value
    }

    @JvmStatic
    fun putIfNotNull(map: MutableMap<String, Any?>, key: String, value: Any?) {
        if (value != null) map[key] = value
    }
}
