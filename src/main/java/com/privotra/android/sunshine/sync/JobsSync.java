/*
 * Handles one-off sync requests that arrive as Intents, on the background worker thread of
 * JobIntentService. The intent's action picks which SyncTask method runs. SyncUtils builds these
 * intents and queues them through enqueueWork on Android O and above.
 */
package com.privotra.android.sunshine.sync;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class JobsSync extends JobIntentService {

    /**
     * Every enqueue uses this single id, and JobIntentService expects a constant id for this
     * service class.
     */
    private static final int JOB_ID = 1000;
    public static final String ACTION_SYNC_FORECAST = "action_sync_forecast";
    public static final String ACTION_SYNC_NOW = "action_sync_now";
    public static final String ACTION_SYNC_DETAILS_GMAPS = "action_photos_gmaps";


    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobsSync.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        String action = intent.getAction();
        // An intent without an action is dropped silently. An action that matches no case also
        // does nothing.
        if (action == null) {
            return; //action required
        }

        switch (action) {
            case ACTION_SYNC_FORECAST:
                SyncTask.syncWeather(this);
                break;
            case ACTION_SYNC_NOW:
                SyncTask.syncWeather_for_now(this);
                break;
            case ACTION_SYNC_DETAILS_GMAPS:
                // Place photo sync needs the place id extra, and without it the request is
                // ignored.
                boolean hasPlaceIdKey = intent.hasExtra(SyncUtils.PLACE_ID_KEY);
                if (hasPlaceIdKey) {
                    // getExtras() is non-null here because hasExtra just returned true.
                    String place_id = intent.getExtras().getString(SyncUtils.PLACE_ID_KEY);
                    SyncTask.syncPhotosGmapsReferences(this, place_id);
                }
                break;
        }
    }
}
