package com.solmetro.sdk.locationdata.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmetro.sdk.locationdata.R;
import com.solmetro.sdk.locationdata.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Data filter class. Filter and validate the location meta data
 */
public class DataFilter {
    private Set<String> deviceInfoFields;
    private Set<String> locationFields;
    private Set<String> genericFields;
    private Context context;

    public DataFilter(Context context) {
        this.context = context;
        // Filters are loaded once, at construction time; changes to the raw resources only take
        // effect in a new instance.
        setup();
    }

    /**
     * Setup the filter
     */
    private void setup() {
        // Any failure leaves the field sets null. The check methods then catch the resulting
        // NullPointerException and return true, so every field is filtered out.
        try {
            String commonFilterJson = Util.readText(context, R.raw.common_filter);
            String locationFilterJson = Util.readText(context, R.raw.location_filter);
            String genericFilterJson = Util.readText(context, R.raw.generic_filter);

            JsonParser parser = new JsonParser();
            JsonObject commonObj = (JsonObject) parser.parse(commonFilterJson);
            JsonObject locationObj = (JsonObject) parser.parse(locationFilterJson);
            JsonObject genericObj = (JsonObject) parser.parse(genericFilterJson);

            Gson gson = new Gson();
            // Raw ArrayList via Gson; elements are taken as strings when contains() is called with
            // a field name.
            ArrayList deviceInfoArr = gson.fromJson(commonObj.getAsJsonArray("device_info_fields"),
                    ArrayList.class);
            ArrayList locationArr = gson.fromJson(locationObj.getAsJsonArray("location_fields"),
                    ArrayList.class);
            ArrayList genericArr = gson.fromJson(genericObj.getAsJsonArray("generic_fields"),
                    ArrayList.class);

            // A missing array key passes null into the HashSet constructor, which throws; the
            // catch below handles it.
            deviceInfoFields = new HashSet<>(deviceInfoArr);
            locationFields = new HashSet<>(locationArr);
            genericFields = new HashSet<>(genericArr);
        } catch (Exception e) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + e);
        }
    }

    /**
     * Validate and check whether the device information field need to be filtered out
     * @param field The device information field
     * @return Boolean indicate need to be filtered out
     */
    public boolean isDeviceInfoFieldNeedToBeFiltered(String field) {
        try {
            // A null field returns true unless the set holds null.
            return !deviceInfoFields.contains(field);
        } catch (Exception e) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + e);
        }
        return true;
    }

    /**
     * Validate and check whether the generic information field need to be filtered out
     * @param field The generic information field
     * @return Boolean indicate need to be filtered out
     */
    public boolean isGenericFieldNeedToBeFiltered(String field) {
        try {
            return !genericFields.contains(field);
        } catch (Exception e) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + e);
        }
        return true;
    }

    /**
     * Validate and check whether the location field need to be filtered out
     * @param field The location field
     * @return Boolean indicate need to be filtered out
     */
    public boolean isLocationFieldNeedToBeFiltered(String field) {
        try {
            return !locationFields.contains(field);
        } catch (Exception e) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + e);
        }
        return true;
    }
}
