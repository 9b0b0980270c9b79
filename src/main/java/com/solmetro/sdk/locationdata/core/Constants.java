/*
 * Shared fixed values for the SDK: a broadcast action, priority and status codes, result extra
 * keys, a log timestamp pattern, file paths, limits, and update intervals in milliseconds. The
 * class cannot be instantiated.
 */
package com.solmetro.sdk.locationdata.core;

/**
 * Constants used in the sdk
 */
public final class Constants {

    public static final String BROADCAST_SEND = "com.solmetro.sdk.locationdata.service.send";

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static final String RUNNING = "runningInBackground";

    /**
     * Status codes: success is 0 and error is 1.
     */
    public static final int SEND_ERROR = 1;
    public static final int SEND_SUCCESS = 0;
    public static final String RESULT_STATE = "result_state";
    public static final String RESULT_MESSAGE = "result_message";

    /**
     * A SimpleDateFormat-style pattern using a 24-hour clock and zero-padded fields.
     */
    public static final String LOG_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both paths are relative, with no leading slash.
     */
    public static final String LOCATION_FILE = "sdcard/location.txt";
    public static final String LOG_FILE = "sdcard/log.txt";

    private static final int UPDATE_INTERVAL_IN_SECONDS = 60;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 60;

    /**
     * UPDATE_INTERVAL and FASTEST_INTERVAL each work out to 1000 * 60 = 60000 ms.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;

    /**
     * Update interval in millis
     **/
    public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    /**
     * The fastest update interval
     **/
    public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Update interval in millis
     **/
    public static final long UPDATE_INTERVAL_LOC_CHANGE =
            MILLISECONDS_PER_SECOND * 30;
    /**
     * 1000 * 30 = 30000 ms, the same as UPDATE_INTERVAL_LOC_CHANGE.
     */
    public static final long FASTEST_INTERVAL_LOC_CHANGE =
            MILLISECONDS_PER_SECOND * 30;

    /**
     * 1000 * 60 = 60000 ms, the same value as UPDATE_INTERVAL.
     */
    public static final long UPDATE_INTERVAL_BACKGROUND = MILLISECONDS_PER_SECOND * 60; //every minute
    public static final long FASTEST_INTERVAL_BACKGROUND = MILLISECONDS_PER_SECOND * 60;//every minute
    public static final int LIMIT_LOCATION_DATA = 100;
    public static final int SMALLEST_DISTANCE = 100;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; this is computed in int arithmetic and fits below the
     * int maximum before it is widened to long.
     */
    public static final long TIME_IP_UPDATE = MILLISECONDS_PER_SECOND * 60 * 60 * 24; //every day


    /**
     * Constants should not be instantiated.
     */
    private Constants() {
        // Throws even if the private constructor is reached through reflection.
        throw new AssertionError();
    }
}
