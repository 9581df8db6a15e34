/*
 * Formats epoch milliseconds as text with SimpleDateFormat patterns and parses text back into a
 * Date. Every formatter ends in formatToString by way of date2String, and every parser ends in
 * string2Date, so the locale is set in just those two places.
 */
package com.bravivan.yicloudstore.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are epoch milliseconds, formatted in the device time zone.
 */
public class DateUtils {

    public static String getTimeString(long ms) {
        // Second precision. getTimeToString stops at minutes and getDateString drops the time of
        // day.
        return date2String(ms, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateString(long ms) {
        return date2String(ms, "yyyy-MM-dd");
    }

    public static String getTimeToString(long ms) {
        return date2String(ms, "yyyy-MM-dd HH:mm");
    }

    public static String date2String(long ms, String pattern) {
        return formatToString(new Date(ms), pattern);
    }

    public static String getStringByFormat(long ms, String pattern) {
        return date2String(ms, pattern);
    }

    public static String formatToString(Date date, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat holds mutable state, and
        // one shared instance would give mixed results across threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * null when text is null or does not match pattern.
     */
    public static Date string2Date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores anything left after a match, so
            // "2020-01-01x" still parses with "yyyy-MM-dd". The format is lenient by default, so
            // "2020-13-01" rolls over to 2021-01-01 rather than failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd"; null on a bad date.
     */
    public static Date parseStringToDate(String text) {
        return string2Date(text, "yyyy-MM-dd");
    }

    public static long getTimeMills() {
        return System.currentTimeMillis();
    }
}
