/*
 * Small time helpers over Calendar and SimpleDateFormat.
 */
package com.welvolor.fishing.common.utils.helper.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    public static Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    public static String getFormatedTime(String pattern, long millis) {
        // A new formatter is made on each call, so no formatter is shared between threads;
        // Locale.CHINA fixes how any locale-dependent text is written.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
