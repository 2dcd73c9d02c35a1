/*
 * Drives the sync layer against the local server and reads the results back through the content
 * provider and the preferences. Each test enqueues JobsSync work or calls SyncUtils, drains the
 * queue through AppHost, then checks the rows of WeatherEntry and WeatherEntryNow, saved
 * preferences, notifications and broadcasts. Within a test the server field is reassigned to serve
 * altered data, or the server is closed to leave none, and HostTest's teardown closes the one the
 * field holds.
 */
package com.privotra.android.sunshine.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.privotra.android.sunshine.AppHost;
import com.privotra.android.sunshine.HostTest;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncTest extends HostTest {

    /**
     * Returns one column of every row at uri as strings, sorted by _id so the lists compare in a
     * fixed order; getString gives numeric columns as text, such as "21.6".
     */
    private List<String> rows(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * Runs SyncUtils.initialize and returns the actions it queued in queue order; the callers
     * compare lists, so that order is part of what they check.
     */
    private List<String> initializeAndTakeActions() throws Exception {
        AppHost.waitForThreads(() -> SyncUtils.initialize(app));
        List<String> actions = new ArrayList<>();
        for (Intent work : AppHost.takeQueuedWork()) {
            actions.add(work.getAction());
        }
        return actions;
    }

    /**
     * Enqueues one action and runs the queue, so the sync has completed before the next line reads
     * its results.
     */
    private void sync(String action) throws Exception {
        JobsSync.enqueueWork(app, new Intent(action));
        AppHost.runQueuedWork();
    }

    private int notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void periodicJobStoresCurrentConditionsAndEveryDay() throws Exception {
        AppHost.waitForThreads(() -> SyncUtils.initialize(app));
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(JobService.class.getName(), job.getService().getClassName());
        // The job repeats every three hours (10,800,000 ms), is persisted across reboots and needs
        // any network.
        assertEquals(TimeUnit.HOURS.toMillis(3), job.getIntervalMillis());
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // runPeriodicJob returns the job service, whose shadow reports that the job finished; the
        // one run fills both tables, one current row and three forecast days.
        assertTrue(shadowOf(AppHost.runPeriodicJob(app)).getIsJobFinished());
        assertEquals(Arrays.asList("clear sky"), rows(WeatherEntryNow.CONTENT_URI, "description"));
        assertEquals(Arrays.asList("clear sky", "light rain", "few clouds"), rows(WeatherEntry.CONTENT_URI, "description"));
    }

    @Test
    public void initializeQueuesTheSyncsOfMissingDataOnly() throws Exception {
        assertEquals(Arrays.asList(JobsSync.ACTION_SYNC_NOW, JobsSync.ACTION_SYNC_FORECAST), initializeAndTakeActions());

        ContentValues day = new ContentValues();
        // The forecast row is dated one day before today's normalized UTC midnight and a current
        // row is added too, so the next initialize finds the current conditions present but no day
        // from today on.
        day.put("date", DateUtils.getNormalizedUtcDateForToday() - DateUtils.DAY_IN_MILLIS);
        day.put("weather_id", 800);
        day.put("max", 20);
        day.put("min", 10);
        app.getContentResolver().insert(WeatherEntry.CONTENT_URI, day);
        ContentValues now = new ContentValues();
        now.put("weather_id", 800);
        now.put("temp", 15);
        app.getContentResolver().insert(WeatherEntryNow.CONTENT_URI, now);
        // yesterday's forecast does not count
        assertEquals(Arrays.asList(JobsSync.ACTION_SYNC_FORECAST), initializeAndTakeActions());

        // A row for today itself means neither sync is missing, so initialize queues nothing.
        day.put("date", DateUtils.getNormalizedUtcDateForToday());
        app.getContentResolver().insert(WeatherEntry.CONTENT_URI, day);
        assertEquals(Arrays.asList(), initializeAndTakeActions());
    }

    @Test
    public void syncNowReplacesTheRowSavesTheTimeAndBroadcasts() throws Exception {
        sync(JobsSync.ACTION_SYNC_NOW);
        // Two syncs leave a single row, so the second replaces the first instead of adding to it.
        sync(JobsSync.ACTION_SYNC_NOW);
        assertEquals(Arrays.asList("21.6"), rows(WeatherEntryNow.CONTENT_URI, "temp"));
        assertEquals(Arrays.asList("01d"), rows(WeatherEntryNow.CONTENT_URI, "icon"));
        // The saved sync time must lie within 60,000 ms of now, which allows for the time the test
        // itself takes.
        assertTrue(System.currentTimeMillis() - Preferences.getLastSyncWeatherNowTimeInMillis(app) < 60_000);
        assertEquals(SyncTask.ACTION_DATA_UPDATED, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void syncForecastStoresTheDaysLogsNotifiesAndInitializes() throws Exception {
        sync(JobsSync.ACTION_SYNC_FORECAST);
        long today = DateUtils.getNormalizedUtcDateForToday();
        // Dates are stored as UTC midnights one DAY_IN_MILLIS apart, starting with today, and come
        // back in that order through the _id sort.
        assertEquals(Arrays.asList(String.valueOf(today), String.valueOf(today + DateUtils.DAY_IN_MILLIS),
                String.valueOf(today + 2 * DateUtils.DAY_IN_MILLIS)), rows(WeatherEntry.CONTENT_URI, "date"));
        assertEquals(Arrays.asList("800", "500", "801"), rows(WeatherEntry.CONTENT_URI, "weather_id"));
        // The analytics event goes to the log under the FirebaseAnalytics tag, so the message ends
        // with the event name and its single parameter and value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg
                .endsWith("Sunshine_sync_complete sync_complete=clear sky"));
        assertEquals(1, notifications());
        assertTrue(SyncUtils.isDataInitialized());
        assertEquals(SyncTask.ACTION_DATA_UPDATED, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void placeDetailsSyncSavesThePhotoReferencesAndTheirTime() throws Exception {
        SyncUtils.syncPlaceDetailsGmaps(app);
        AppHost.runQueuedWork();
        assertEquals(new HashSet<>(Arrays.asList("la-photo-1", "la-photo-2")), Preferences.getRefsPhotosGmap(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_sync_photos_refs", 0) > 0);
    }

    @Test
    public void failedFetchesAndErrorAnswersKeepWhatIsStored() throws Exception {
        // Three rounds: good data, then a server that answers OWM's 404 for an unknown city, then
        // no server at all; the last two rounds must leave the first round's rows untouched.
        sync(JobsSync.ACTION_SYNC_NOW);
        sync(JobsSync.ACTION_SYNC_FORECAST);
        server.close();
        // the server knows no city of the app's id: OWM's 404
        server = AppHost.start(app, AppHost.data().put("cities", new JSONObject()));
        sync(JobsSync.ACTION_SYNC_NOW);
        sync(JobsSync.ACTION_SYNC_FORECAST);
        server.close();
        // no server at all
        sync(JobsSync.ACTION_SYNC_NOW);
        sync(JobsSync.ACTION_SYNC_FORECAST);
        assertEquals(Arrays.asList("clear sky"), rows(WeatherEntryNow.CONTENT_URI, "description"));
        assertEquals(3, rows(WeatherEntry.CONTENT_URI, "description").size());

        // The parsers return null on error bodies: an OWM "cod" of 404 or 500, and a Google status
        // of NOT_FOUND.
        assertNull(JsonUtils.getDataNow("{\"cod\":\"404\",\"message\":\"city not found\"}"));
        assertNull(JsonUtils.getData(app, "{\"cod\":\"500\",\"message\":\"internal error\"}"));
        assertNull(JsonUtils.getRefsPhotosGmap(app, "{\"status\":\"NOT_FOUND\"}"));
    }

    @Test
    public void workWithoutActionOrPlaceIdDoesNothing() throws Exception {
        // Work with no action is queued directly, then a place-details sync without a place_id_key
        // extra; running the queue must store no photo references and no weather rows.
        JobIntentService.enqueueWork(app, JobsSync.class, 1000, new Intent());
        sync(JobsSync.ACTION_SYNC_DETAILS_GMAPS);
        assertNull(Preferences.getRefsPhotosGmap(app));
        assertEquals(0, rows(WeatherEntryNow.CONTENT_URI, "_id").size());
        assertEquals(0, rows(WeatherEntry.CONTENT_URI, "_id").size());
    }

    @Test
    public void notifiesOnlyWhenEnabledAndADayHasPassed() throws Exception {
        // commit writes synchronously, so the setting is in place before the sync reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Preferences.PREF_NOTIFICATIONS, false).commit();
        sync(JobsSync.ACTION_SYNC_FORECAST);
        assertEquals(0, notifications());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Preferences.PREF_NOTIFICATIONS, true).commit();
        // With notifications on, two forecast syncs in a row give one notification, because the
        // second comes within a day of the first.
        sync(JobsSync.ACTION_SYNC_FORECAST);
        sync(JobsSync.ACTION_SYNC_FORECAST);
        assertEquals(1, notifications());
    }
}
