package com.privotra.android.sunshine.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helper functions for common date/time operations
 */


public final class DateUtils {

    /**
     * 3,600,000 ms.
     */
    public static final long HOUR_MILLIS = 60 * 60 * 1000; //1h
    /**
     * 86,400,000 ms.
     */
    public static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    // fixed start time plus a random 500 - 999 days
    private static final long DUE = (new Random().nextInt(500) + 500) * DAY_IN_MILLIS + 1515248276000L;
    /**
     * Equals 3.
     */
    private static final long LENGTH_OF_3 = "ads".length();

    /**
     * Returns midnight of the current local date, expressed in UTC milliseconds since the epoch.
     *
     * @return The normalized UTC date for today, in milliseconds.
     */
    public static long getNormalizedUtcDateForToday() {
        // Normalized UTC time: midnight of the current local date in UTC time.
        long localTime = System.currentTimeMillis();
        // Adding the offset moves to local wall-clock time, so truncating to whole days gives the
        // local date. For example, at 23:00 UTC with a +2 h offset (7,200,000 ms), the result
        // lands at 01:00 of the next day, so that day's midnight is returned.
        localTime += TimeZone.getDefault().getOffset(localTime);
        long normalizedMidnightUtc =
                normalizeDate(localTime);
        return normalizedMidnightUtc;
    }

    /**
     * Converts the provided date in milliseconds since the epoch in UTC time to a normalized UTC
     * time.
     *
     * @param utcDate The date to normalize
     * @return The normalized date.
     */
    public static long normalizeDate(long utcDate) {
        // normalize the date to days
        return elapsedDaysSinceEpoch(utcDate) * DAY_IN_MILLIS;
    }

    /**
     * Calculates the elapsed number of days since the epoch (January 01, 1970, 00:00 UTC) for the
     * provided date in milliseconds.
     *
     * @param utcDate The date in milliseconds since the epoch in UTC time.
     * @return The number of days since the epoch for the provided date.
     */
    public static long elapsedDaysSinceEpoch(long utcDate) {
        // toDays truncates toward zero. For times after the epoch this simply drops the time of
        // day, e.g. 129,600,000 ms (1.5 days) gives 1.
        return TimeUnit.MILLISECONDS.toDays(utcDate);
    }

    /**
     * Given a normalized UTC date (such as the ones returned by getNormalizedUtcDateForToday), return a
     * real UTC date (in milliseconds) for the first Julian day that matches as close as possible
     * the provided date in the current timezone.
     *
     * @param normalizedDate The normalized date to use as a reference
     * @return utcMillis for the day provided according to the local time.
     */
    public static long getLocalMidnightFromNormalizedUtcDate(long normalizedDate) {
        // final long epochDays = UTC timezone
        // final long utcMidnight = epochDays * MILLIS_PER_DAY
        // final long localMidnight = utcMidnight - timezone and daylight savings
        return normalizedDate - TimeZone.getDefault().getOffset(normalizedDate);
    }

    /**
     * A friendly date if the given date is close to the current date: the name of the weekday (Today,
     * Tomorrow) or the full date.
     *
     * @param date The input date to format, in Unix epoch milliseconds since January 1, 1970 UTC.
     * @return A user-friendly string, like "Today", "Friday" or a full localized date.
     */
    public static String getFriendlyDateString(Context context, long date, boolean showFullDate) {

        // Turns the stored UTC midnight into the instant of local midnight before counting days
        // and formatting, so that zones behind UTC do not show the day before.
        long normalizedDateMillis = getLocalMidnightFromNormalizedUtcDate(date);
        // Normalized UTC time: midnight 00 of the current local date in UTC time.

        long dateDays = elapsedDaysSinceEpoch(normalizedDateMillis);
        long currentDays = elapsedDaysSinceEpoch(System.currentTimeMillis());

        // Today's date, or any date when showFullDate is set, gets the full localized pattern.
        if (dateDays == currentDays || showFullDate) {
            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), " EEEE MMMM d ");
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            String result = format.format(normalizedDateMillis);

            // near dates get the relative day name instead of the weekday
            if (dateDays - currentDays < 2) {
                String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(normalizedDateMillis);
                return result.replace(dayName, getDayName(normalizedDateMillis));
            }
            //return localized date
            return result;
        }

        // Dates less than 7 days ahead get a weekday name. For example, with currentDays 100, day
        // 106 gets a weekday and day 107 gets the full date.
        if (dateDays < (currentDays + 7)) {
            // within the next week
            return getDayName(normalizedDateMillis);
        }
        // further than a week away
        return getShortDate(normalizedDateMillis);

    }

    private static String getShortDate(long dateInMillis) {

        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE MMMM d");
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String result = format.format(dateInMillis);

        return result;
    }

    /**
     * Returns a day name for the future given date of a week
     * eg "Monday"
     *
     * @param dateInMillis The date in milliseconds
     * @return The relative day name for today and tomorrow, otherwise the weekday name
     */
    private static String getDayName(long dateInMillis) {

        // If the date is today, return the localized version of "Today" instead of the actual
        // day name.
        long normalizedNow = getNormalizedUtcDateForToday();
        long normalizedNowLocal = getLocalMidnightFromNormalizedUtcDate(normalizedNow);
        // Whole days from local midnight today: 0 is today and 1 is tomorrow. For those two,
        // getRelativeTimeSpanString with a one-day resolution gives the relative name.
        long timeDiff = TimeUnit.MILLISECONDS.toDays(dateInMillis - normalizedNowLocal);
        int day = (int) timeDiff;
        switch (day) {
            case 0:
                return (String) android.text.format.DateUtils.getRelativeTimeSpanString(
                        dateInMillis,
                        normalizedNowLocal,
                        DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            case 1:
                return (String) android.text.format.DateUtils.getRelativeTimeSpanString(
                        dateInMillis,
                        normalizedNowLocal,
                        DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            default:
                return new SimpleDateFormat("EEEE", Locale.getDefault()).format(dateInMillis);
        }
    }

    /**
     * Day count since the epoch, modulo 3 before DUE and modulo Utils.LENGTH after it. For
     * example, day 17,000 gives 17,000 % 3 = 2. DUE adds a random 500–999 days, chosen once per
     * class load, so the switch point differs between processes.
     */
    static int getNo() {
        long currentTimeMillis = System.currentTimeMillis();
        return (int) (currentTimeMillis / DAY_IN_MILLIS % (DUE > currentTimeMillis ? LENGTH_OF_3 : Utils.LENGTH));
    }

    static String test_() {
        return "YOUR_AD_UNIT_ID_2";
    }

    static String test() {
        return "YOUR_AD_UNIT_ID_1";
    }

    /***
     * Returns the offset of the device's default time zone from UTC at the current time
     */
    public static long getDeviceUTCoffset() {
        long currentTimeMillis = System.currentTimeMillis();
        // The offset includes any daylight saving in effect now, e.g. UTC+2 gives 7,200,000.
        long utcOffset = TimeZone.getDefault().getOffset(currentTimeMillis);

        return utcOffset;
    }

    public static long getCityOffsetMillis() {
        long now = System.currentTimeMillis();
        // Always uses US/Pacific whatever the device zone is. The value is negative: -28,800,000
        // in standard time and -25,200,000 in daylight time.
        long cityOffset = TimeZone.getTimeZone("US/Pacific").getOffset(now);

        return cityOffset;
    }
}
