/*
 * Fetches weather data over the network and parses it into ContentValues. It replaces the stored
 * rows in the content provider and then broadcasts ACTION_DATA_UPDATED so widgets can refresh. The
 * two weather syncs are static synchronized, so they share the class lock and never overlap. Photo
 * sync is not synchronized and writes to preferences instead. Every method catches all exceptions
 * and only prints the stack trace, so callers never see a failure.
 */
package com.privotra.android.sunshine.sync;

import static com.privotra.android.sunshine.util.LogUtils.LOGD;
import static com.privotra.android.sunshine.util.LogUtils.makeLogTag;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.JsonUtils;
import com.privotra.android.sunshine.util.NetworkUtils;
import com.privotra.android.sunshine.util.NotificationUtils;
import com.privotra.android.sunshine.util.Utils;

import java.net.URL;
import java.util.HashSet;

public class SyncTask {

    /**
     * Log tag used by the LOGD calls below.
     */
    private static final String TAG = makeLogTag(SyncTask.class);

    /**
     * Broadcast action sent after new weather data has been stored.
     */
    public static final String ACTION_DATA_UPDATED = "com.privotra.android.sunshine.ACTION_DATA_UPDATED";


    /**
     * Syncs the single current-weather row.
     */
    synchronized static void syncWeather_for_now(Context context) {

        try {
            URL url = NetworkUtils.getUrlForNow_ID(context);
            String jsonResponse = NetworkUtils.getResponseFromHttpUrl(url);
            ContentValues values = JsonUtils.getDataNow(jsonResponse);
            // A null parse result returns before the delete, so the previously stored row stays.
            if (values == null) {
                return;
            }
            // Insert our new weather data into Sunshine's ContentProvider.
            ContentResolver weatherContentResolver = context.getContentResolver();
            // The null selection clears every row, so the new row replaces the old data rather
            // than adding to it.
            weatherContentResolver.delete(WeatherEntryNow.CONTENT_URI, null, null);

            LOGD(TAG, "values " + values.toString());

            int inserted = weatherContentResolver.bulkInsert(
                    WeatherEntryNow.CONTENT_URI,
                    new ContentValues[]{values});

            // The sync time is saved and widgets are notified only when the provider reports at
            // least one inserted row.
            if (inserted > 0) {
                Preferences.saveLastSyncWeatherNowTime(context, System.currentTimeMillis());
                updateWidgets(context);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Syncs the multi-day forecast and may notify the user.
     */
    synchronized static void syncWeather(Context context) {

        LOGD(TAG, "syncWeather(Context context)");

        try {
            URL url = NetworkUtils.getUrl_ID_forecast_14(context);
            String jsonResponse = NetworkUtils.getResponseFromHttpUrl(url);
            ContentValues[] values = JsonUtils.getData(context, jsonResponse);
            // Null or empty results return before the delete, which keeps the old forecast.
            if (values == null || values.length == 0) {
                return;
            }

            ContentResolver weatherContentResolver = context.getContentResolver();
            weatherContentResolver.delete(WeatherEntry.CONTENT_URI, null, null);

            weatherContentResolver.bulkInsert(
                    WeatherEntry.CONTENT_URI,
                    values);

            // values[0] exists here because an empty array returned above.
            Utils.logEventToFirebase(context, "sync_complete", values[0].getAsString("description"));

            LOGD(TAG, "weather sync completed");

            boolean notificationsEnabled = Preferences.areNotificationsEnabled(context);
            long timeSinceLastNotification = Preferences.getEllapsedTimeSinceLastNotification(context);
            boolean oneDayPassedSinceLastNotification = false;
            // For example, a last notification 30 hours ago gives 108,000,000 ms, which is at
            // least 86,400,000, so the user is notified if notifications are enabled. At 20 hours
            // the notification is skipped.
            if (timeSinceLastNotification >= DateUtils.DAY_IN_MILLIS) {
                oneDayPassedSinceLastNotification = true;
            }
            if (notificationsEnabled && oneDayPassedSinceLastNotification) {
                NotificationUtils.notifyUserOfNewWeather(context);
            }


            /* If the code reaches this point, we have successfully performed our sync */
            SyncUtils.setInitialized();
            // Unlike syncWeather_for_now, widgets are refreshed and the initialized flag set
            // regardless of the insert count, as long as nothing threw.
            updateWidgets(context);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared by both weather syncs to tell widgets that fresh data is stored.
     */
    private static void updateWidgets(Context context) {
        // Setting the package ensures that only components in our app will receive the broadcast
        Intent dataUpdatedIntent = new Intent(ACTION_DATA_UPDATED)
                .setPackage(context.getPackageName());
        context.sendBroadcast(dataUpdatedIntent);
    }


    /**
     * Fetches the photo references of the given place and stores them in the preferences.
     */
    static void syncPhotosGmapsReferences(Context context, String place_id) {

        // The URL is built outside the try block, so an exception thrown while building it is not
        // caught here.
        URL url = NetworkUtils.getUrlForRefsPlacePhotosGmaps(context, place_id);
        LOGD(TAG, "sync PhotosGmapsReferences  " + url);

        try {
            String jsonResponse = NetworkUtils.getResponseFromHttpUrl(url);
            HashSet<String> refs = JsonUtils.getRefsPhotosGmap(context, jsonResponse);
            // An empty result returns early, keeping the previous references and timestamp.
            if (refs == null || refs.size() <= 0)
                return;

            Preferences.savePhotosReferences(context, refs);
            // The timestamp is recorded only after the references are saved.
            Preferences.saveLastSyncPhotoRefsTimeInMillis(context, System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
