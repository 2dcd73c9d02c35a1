package com.privotra.android.sunshine.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.privotra.android.sunshine.util.DateUtils;

/**
 * Tables and columns of the weather stored behind WeatherProvider.
 */
public final class WeatherContract {

    public static final String CONTENT_AUTHORITY = "com.privotra.android.sunshine";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * One row a forecast day.
     */
    public static final class WeatherEntry implements BaseColumns {
        public static final String TABLE_NAME = "weather";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        /**
         * The day as a normalized UTC date (DateUtils).
         */
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_WEATHER_ID = "weather_id";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_MAX_TEMP = "max";
        public static final String COLUMN_MIN_TEMP = "min";

        /**
         * Selects the days from today's normalized UTC date on.
         */
        public static String getSqlSelectForTodayOnwards() {
            // The date is concatenated as a number, giving "date >= <today's normalized date>", so
            // no selection args are needed. The comparison only holds because stored dates are
            // normalized the same way.
            return COLUMN_DATE + " >= " + DateUtils.getNormalizedUtcDateForToday();
        }
    }

    /**
     * The current conditions: the latest sync's row.
     */
    public static final class WeatherEntryNow implements BaseColumns {
        public static final String TABLE_NAME = "weather_now";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        public static final String COLUMN_WEATHER_ID = "weather_id";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_TEMP = "temp";
        /**
         * OpenWeatherMap's icon code, such as 01d.
         */
        public static final String COLUMN_ICON = "icon";

        /**
         * Selects every stored current-conditions row.
         */
        public static String getSqlSelection() {
            // _ID is an autoincrement primary key, never null, so this matches every row.
            return _ID + " IS NOT NULL";
        }
    }
}
