/*
 * Schedules the periodic weather sync and starts immediate syncs. initialize schedules a persisted
 * job that runs JobService every 3 hours with any network. It then queries the provider on a
 * background thread and requests an immediate sync for each table that has no matching rows.
 * Immediate requests go to JobsSync as intents, through enqueueWork on Android O and above and
 * startService below that. The static initialized flag is set by SyncTask after a forecast sync,
 * and from then on initialize returns at once.
 */
package com.privotra.android.sunshine.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;

import com.privotra.android.sunshine.data.WeatherContract;

import java.util.concurrent.TimeUnit;

public class SyncUtils {

    private static final int SYNC_INTERVAL_HOURS = 3;
    /**
     * 3 hours is 10,800,000 ms.
     */
    private static final long SYNC_INTERVAL_MILLS = TimeUnit.HOURS.toMillis(SYNC_INTERVAL_HOURS);
    /**
     * Set only through setInitialized after a forecast sync. It lives in process memory, so it
     * starts false in each new process.
     */
    private static boolean initialized;
    /**
     * Extra key shared with JobsSync, which reads the place id from it.
     */
    static final String PLACE_ID_KEY = "place_id_key";
    /**
     * Google's place id of the app's city.
     */
    public static final String PLACE_ID_GMAPS = "ChIJE9on3F3HwoAR9AhGJW_fL-I";

    public static boolean isDataInitialized() {
        return initialized;
    }

    private static void scheduleJob(@NonNull Context context) {
        ComponentName serviceName = new ComponentName(context, JobService.class);
        // Job id 0 is fixed, and scheduling again with the same id replaces the existing job
        // instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        builder
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(SYNC_INTERVAL_MILLS);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null, and in that case no periodic job is scheduled.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    static void setInitialized() {
        initialized = true;
    }

    /**
     * Synchronized on SyncUtils. The flag only turns true after a forecast sync, so each call
     * before that reschedules the job and starts another check thread.
     */
    synchronized public static void initialize(@NonNull final Context context) {

        if (initialized) return;

        // This method call triggers Sunshine to create its task to periodically sync weather data
        scheduleJob(context);

        // The provider queries run on a separate thread, off the caller's thread.
        Thread checkForEmpty = new Thread(new Runnable() {
            @Override
            public void run() {
                // query the weatherForNow table, only the id column is needed
                String[] projectionColumn = { "_id" };
                // Only the row count matters, so only the _id column is requested.
                String selectionClause = WeatherContract.WeatherEntryNow.getSqlSelection();
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(
                        WeatherContract.WeatherEntryNow.CONTENT_URI,
                        projectionColumn,
                        selectionClause,
                        null,
                        null);

                // A null cursor and an empty one both trigger the immediate current-weather sync.
                if (null == cursor || cursor.getCount() == 0) {
                    startImmediateSyncNow(context);
                }
                /* Make sure to close the Cursor to avoid memory leaks! */
                if (cursor != null) {
                    cursor.close();
                }

                //Forecast
                // query the weather table from today onwards, only the id column is needed
                String[] projectionColumnForecast = {"_id"};
                // Only rows from today onwards count, so a table holding only past days also
                // triggers a forecast sync.
                String selectionClauseForecast = WeatherContract.WeatherEntry.getSqlSelectForTodayOnwards ();
                Cursor cursorForecast = contentResolver.query(
                        WeatherContract.WeatherEntry.CONTENT_URI,
                        projectionColumnForecast,
                        selectionClauseForecast,
                        null,
                        null);

                if (null == cursorForecast || cursorForecast.getCount() == 0) {
                    startImmediateSyncForecast(context);
                }
                if (cursorForecast!= null) {
                    cursorForecast.close();
                }

            }
        });
        checkForEmpty.start();
    }


    /**
     * Requests an immediate forecast sync through JobsSync.
     */
    public static void startImmediateSyncForecast(@NonNull final Context context) {
        Intent nowIntent = new Intent(context, JobsSync.class);
        nowIntent.setAction(JobsSync.ACTION_SYNC_FORECAST);
        // Android O and above queue the work through JobIntentService, and older versions start
        // the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, nowIntent);
        } else context.startService(nowIntent);
    }

    /**
     * Requests an immediate sync of the current weather through JobsSync.
     */
    public static void startImmediateSyncNow(@NonNull final Context context) {
        Intent nowIntent = new Intent(context, JobsSync.class);
        nowIntent.setAction(JobsSync.ACTION_SYNC_NOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, nowIntent);
        } else context.startService(nowIntent);
    }


    /**
     * Requests a photo-reference sync for the fixed PLACE_ID_GMAPS. JobsSync needs the extra set
     * below, and skips the request without it.
     */
    public static void syncPlaceDetailsGmaps(@NonNull final Context context) {
        Intent nowIntent = new Intent(context, JobsSync.class);
        nowIntent.putExtra(PLACE_ID_KEY, PLACE_ID_GMAPS);
        nowIntent.setAction(JobsSync.ACTION_SYNC_DETAILS_GMAPS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, nowIntent);
        } else context.startService(nowIntent);
    }

}
