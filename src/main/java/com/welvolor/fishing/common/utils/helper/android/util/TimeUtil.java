/*
 * Formats a millisecond time as year-month-day hours:minutes through Utils, in the device's
 * default time zone.
 */
package com.welvolor.fishing.common.utils.helper.android.util;

public class TimeUtil {
    /**
     * The time in milliseconds as date and clock, for example "2026-08-01 09:30".
     */
    public static String getTimeString(long millis) {
        return Utils.getFormatedTime("yyyy-MM-dd HH:mm", millis);
    }
}
