/*
 * Thin wrappers over JSONObject.optString and optInt that return the given default when the field
 * is absent (optInt also does so when the value can't be read as a number).
 */
package com.raltatia;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class JsonOptHelper {
  public static int optIntOrDefault(@NonNull JSONObject obj, String field, int value) {
    return obj.optInt(field, value);
  }

  public static String optStringOrDefault(@NonNull JSONObject obj, String field, String value) {
    return obj.optString(field, value);
  }
}
