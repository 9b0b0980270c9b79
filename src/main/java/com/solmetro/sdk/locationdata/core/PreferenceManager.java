/*
 * Typed access to one named preference store, built on the readX and saveX helpers of
 * AbstractPreferenceManager. Each getter and setter pair shares one fixed key constant, except the
 * location data set, which uses a key chosen by the caller. Client relies on this class in two
 * ways. It treats a null app token, secret or access value as "no stored credentials", and it
 * reads the stored test flag to decide whether to log. A few reads pass an explicit default, such
 * as "" or 0L. The others use whatever default the base class applies.
 */
package com.solmetro.sdk.locationdata.core;

import android.content.Context;

import com.solmetro.sdk.locationdata.preference.AbstractPreferenceManager;

import java.util.Set;

public class PreferenceManager extends AbstractPreferenceManager {

    /**
     * Public for use by other classes; nothing in this class refers to it.
     */
    public static final String PREF_PREFIX_LOCATIONS_BATCH = "io.quadrant.locations_batch";

    /**
     * Store name passed to the base class; a different name would point at a different store, so
     * values saved under this one would no longer be read.
     */
    private static final String PREF_NAME = "com.acquisition.Preferences";

    private static final String PREF_LOCATION_DATA = "location_data";
    private static final String PREF_IP_ADDRESS = "ip_address";
    private static final String PREF_LAST_IP_TIME = "last_ip_time";

    private static final String PREF_IS_LOCATION_STARTED = "is_location_started";
    private static final String PREF_LOCATIONS_BATCH_KEYS = "io.quadrant.locations_batch_keys";
    private static final String PREF_TIME_LAST_UPLOAD = "io.quadrant.time_last_upload";
    private static final String PREF_LAST_LOCATION_TIME = "last_location_time";
    private static final String IS_CONSENT_APPROVED = "is_consent_approved";
    private static final String PREF_APP_BACKGROUND = "app_background";
    private static final String PREF_APP_TOKEN = "app_token";
    private static final String PREF_APP_SECRET = "app_secret";
    private static final String PREF_APP_ACCESS = "app_access";
    private static final String PREF_IS_TEST = "is_test";
    private static final String PREF_LAST_GENERIC_TIME = "last_generic";

    private static final String PREF_INTEGRATION_KEY = "integration_key";

    private static final String PREF_IMU_DATA = "imu_data";
    private static final String PREF_IMU_FLAG = "imu_flag";
    private static final String PREF_IMU_CACHE = "imu_cache";

    private static final int VERSION = 1;


    public PreferenceManager(Context context) {
        super(context, PREF_NAME, VERSION);
    }

    /**
     * Client checks this together with the app secret and app access values; a null from any of
     * the three triggers a fresh credential fetch.
     */
    public String getAppToken() {
        return readString(PREF_APP_TOKEN);
    }
    /**
     * Passes an explicit default, so a store with nothing saved returns an empty string.
     */
    public String getIMUData() { return readString(PREF_IMU_DATA, ""); }
    public String getIsConsentApproved() {
        return readString(IS_CONSENT_APPROVED);
    }
    /**
     * Returns 0 when no time has been saved yet.
     */
    public long getLastGenericTime() {
        return readLong(PREF_LAST_GENERIC_TIME, 0L);
    }

    public String getPrefAppAccess() {
        return readString(PREF_APP_ACCESS);
    }
    public String getPrefAppSecret() {
        return readString(PREF_APP_SECRET);
    }

    public String getPrefImuCache() {
        return readString(PREF_IMU_CACHE);
    }

    public String getPrefIntegrationKey() {
        return readString(PREF_INTEGRATION_KEY);
    }
    public String getPrefIpAddress() {
        return readString(PREF_IP_ADDRESS);
    }
    public boolean getPrefIsIMU() {
        return readBoolean(PREF_IMU_FLAG);
    }
    public boolean getPrefIsLocationStarted() {
        return readBoolean(PREF_IS_LOCATION_STARTED);
    }
    /**
     * The stored test flag that Client reads to gate its log calls; it is independent of the
     * isTest argument Client receives.
     */
    public boolean getPrefIsTest() {
        return readBoolean(PREF_IS_TEST);
    }
    public long getPrefLastIpTime() {
        return readLong(PREF_LAST_IP_TIME);
    }

    public long getPrefLastLocationTime() {
        return readLong(PREF_LAST_LOCATION_TIME);
    }

    public String getPrefLocationBatchKeysString() {
        return readString(PREF_LOCATIONS_BATCH_KEYS);
    }

    /**
     * Like getIMUData, this returns an empty string when nothing is stored.
     */
    public String getPrefLocationData() {
        return readString(PREF_LOCATION_DATA, "");
    }

    /**
     * Returns null for a null key without reading the store; any other key is read as given.
     */
    public Set<String> getPrefLocationDataSet(String key) {
        if (key == null) {
            return null;
        }
        return readStringSet(key);
    }

    public long getPreftimeLastUploaded() {
        return readLong(PREF_TIME_LAST_UPLOAD);
    }

    public boolean getisBackground() {
        return readBoolean(PREF_APP_BACKGROUND);
    }

    public void setAppToken(String appToken) {
        saveString(PREF_APP_TOKEN, appToken);
    }

    public void setIMUData(String imu) { saveString(PREF_IMU_DATA, imu); }

    public void setIsBackground(boolean isBackground) {
        saveBoolean(PREF_APP_BACKGROUND, isBackground);
    }

    /**
     * Stores the compliance value's string form as given; Client writes it on every
     * startTrackingLocation call.
     */
    public void setIsConsentApproved(String compliance) { saveString(IS_CONSENT_APPROVED, compliance); }
    public void setLastGenericTime(long time) { saveLong(PREF_LAST_GENERIC_TIME, time); }

    public void setPrefAppAccess(String appAccess) {
        saveString(PREF_APP_ACCESS, appAccess);
    }
    public void setPrefAppSecret(String appSecret) {
        saveString(PREF_APP_SECRET, appSecret);
    }

    public void setPrefImuCache(String imuCache) {
        saveString(PREF_IMU_CACHE, imuCache);
    }

    public void setPrefIntegrationKey(String integrationKey) {
        saveString(PREF_INTEGRATION_KEY, integrationKey);
    }

    public void setPrefIpAddress(String ipAddress) {
        saveString(PREF_IP_ADDRESS, ipAddress);
    }

    public void setPrefIsIMU(boolean isIMU) {
        saveBoolean(PREF_IMU_FLAG, isIMU);
    }

    public void setPrefIsLocationStarted(boolean isLocationStarted) {
        saveBoolean(PREF_IS_LOCATION_STARTED, isLocationStarted);
    }

    public void setPrefIsTest(boolean isTest) { saveBoolean(PREF_IS_TEST, isTest); }

    public void setPrefLastIpTime(long time) {
        saveLong(PREF_LAST_IP_TIME, time);
    }

    public void setPrefLastLocationTime(long timeLastLocation) {
        saveLong(PREF_LAST_LOCATION_TIME, timeLastLocation);
    }

    public void setPrefLocationBatchKeysString(String batchStringKeys) {
        saveString(PREF_LOCATIONS_BATCH_KEYS, batchStringKeys);
    }

    public void setPrefLocationData(String locationData) {
        saveString(PREF_LOCATION_DATA, locationData);
    }

    /**
     * Saves under whatever key the caller supplies, not under one of this class's fixed constants.
     */
    public void setPrefLocationDataSet(String key, Set<String> locationDataSet) {
        saveStringSet(key, locationDataSet);
    }

    /**
     * Pairs with getPreftimeLastUploaded and shares the same key.
     */
    public void setPreftimeLastUploaded(long timeLastUploaded) {
        saveLong(PREF_TIME_LAST_UPLOAD, timeLastUploaded);
    }

}
