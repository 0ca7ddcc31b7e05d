/*
 * Formats epoch milliseconds with a date pattern, and counts of seconds as clock strings.
 */
package com.gallanex.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatter {
    public static String DURATION_FORMAT = "mm:ss";
    public static String DATE_FORMAT = "HH:mm dd/MM/yyyy";

    /**
     * date is in epoch milliseconds. A new SimpleDateFormat is built per call, so no formatter is
     * shared across threads.
     */
    public static String formatDate(long date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    @SuppressLint("DefaultLocale")
    public static String formatHoursMinutesSeconds(long seconds) {
        // Hours wrap at 24: 90061 seconds is 25 h 1 m 1 s and prints 01:01:01.
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    @SuppressLint("DefaultLocale")
    public static String formatMinutesSeconds(long seconds) {
        // Minutes wrap at 60 and hours are dropped: 3725 seconds (1 h 2 m 5 s) prints 02:05.
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        return String.format("%02d:%02d", minute, second);
    }
}
