/*
 * Both public methods share format, which decides what counts as today and formats the time in the
 * same zone, so the two results agree.
 */
package com.dalrolio.ecg.chat.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time tip above a message: the time of day for today's messages, with the date otherwise;
 * getUTCTimeToShow gives the same in UTC.
 */
public class DateUtil {
    public static String getTimeToShow(long timeMs) {
        return format(timeMs, TimeZone.getDefault());
    }

    public static String getUTCTimeToShow(long timeMs) {
        return format(timeMs, TimeZone.getTimeZone("UTC")) + " UTC";
    }

    private static String format(long timeMs, TimeZone zone) {
        Calendar now = Calendar.getInstance(zone);
        Calendar time = Calendar.getInstance(zone);
        time.setTimeInMillis(timeMs);
        // Today means the same year and day of year in that zone. A message from 23:50 yesterday
        // therefore shows its date even a few minutes later, while a time later today still shows
        // only HH:mm.
        boolean today = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
        // Locale.US keeps the digits ASCII whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(timeMs));
    }
}
