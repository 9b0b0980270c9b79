/*
 * Formats epoch times as UTC timestamps with minute precision and a numeric offset, using one
 * formatter shared by all calls; the seconds variant multiplies by 1000 first.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

class DateUtil {

    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    static {
        DATE_FORMAT.setTimeZone( TimeZone.getTimeZone("UTC"));
    }

    public static String formatDateMilliseconds(long timeMilliseconds) {
        return DATE_FORMAT.format(timeMilliseconds);
    }

    public static String formatDateSeconds(long timeSeconds) {
        return DateUtil.formatDateMilliseconds(timeSeconds * 1000);
    }
}
