package com.raltatia

import org.json.JSONObject

/** Null when the key is absent or JSON null. */
fun JSONObject.getNullableLong(key: String): Long? = if (isNull(key)) null else getLong(key)

/** Null when the key is absent or JSON null. */
fun JSONObject.getNullableString(key: String): String? = if (isNull(key)) null else getString(key)

/** Leaves the key out when the value is null, so [getNullableLong] and [getNullableString] read null back. */
fun JSONObject.putNullable(key: String, value: Any?): JSONObject = putOpt(key, value)

/** Null when the key is absent or JSON null; a value of another type throws JSONException. */
fun JSONObject.optIntOrNull(key: String): Int? = if (isNull(key)) null else getInt(key)

/** Null when the key is absent or JSON null; a value of another type throws JSONException. */
fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)

/** Null when the key is absent or JSON null; a value of another type throws JSONException. */
fun JSONObject.optFloatOrNull(key: String): Float? = if (isNull(key)) null else getDouble(key).toFloat()
