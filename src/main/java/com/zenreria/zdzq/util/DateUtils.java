/*
 * Formats the current moment as a year-month-day string whose digits stay ASCII whatever the
 * device language, because the locale is fixed to US.
 */
package com.zenreria.zdzq.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Today as yyyy-MM-dd in the device's time zone.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
