/*
 * Posts a system notification with the first stored forecast day from today on: its description,
 * high and low, with an icon picked from its weather id. It reads the day through the content
 * resolver, builds the text with Utils.formatTemperature, makes sure the channel exists on Android
 * O and later, and records the posting time in Preferences so that the elapsed time since the last
 * notification can be measured.
 */
package com.privotra.android.sunshine.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;

/**
 * The notification of today's forecast.
 */
public final class NotificationUtils {

    /**
     * One fixed id, so each new notification replaces the one shown before instead of adding
     * another.
     */
    private static final int WEATHER_NOTIFICATION_ID = 3004;
    private static final String WEATHER_CHANNEL_ID = "weather";
    /**
     * The cursor is read by position below, so this order fixes the indexes: 0 id, 1 description,
     * 2 max, 3 min.
     */
    private static final String[] NOTIFY_COLUMNS = {
            WeatherEntry.COLUMN_WEATHER_ID,
            WeatherEntry.COLUMN_DESCRIPTION,
            WeatherEntry.COLUMN_MAX_TEMP,
            WeatherEntry.COLUMN_MIN_TEMP
    };

    /**
     * Notifies today's description, high and low; a tap opens MainActivity. Saves the time of the
     * notification.
     */
    public static void notifyUserOfNewWeather(Context context) {
        // Ascending by date from today's normalized date, so the first row is today or, when today
        // is missing, the earliest later day.
        Cursor today = context.getContentResolver().query(WeatherEntry.CONTENT_URI, NOTIFY_COLUMNS,
                WeatherEntry.getSqlSelectForTodayOnwards(), null, WeatherEntry.COLUMN_DATE + " ASC");
        // With no cursor nothing is posted and no time is saved.
        if (today == null) {
            return;
        }
        // An empty result posts nothing and saves no time, but the cursor is still closed below.
        if (today.moveToFirst()) {
            String text = context.getString(R.string.format_notification, today.getString(1),
                    Utils.formatTemperature(context, today.getDouble(2)),
                    Utils.formatTemperature(context, today.getDouble(3)));

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; a notification built with a channel id needs the
            // channel there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(WEATHER_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this request code and
            // updates its extras.
            PendingIntent openApp = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WEATHER_CHANNEL_ID)
                    .setSmallIcon(Utils.getSmallArtResourceIdForWeatherCondition(today.getInt(0)))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(openApp)
                    .setAutoCancel(true);
            notificationManager.notify(WEATHER_NOTIFICATION_ID, builder.build());
            // Saved only after posting, so the saved time marks a notification that was actually
            // shown.
            Preferences.saveLastNotificationTime(context, System.currentTimeMillis());
        }
        today.close();
    }
}
