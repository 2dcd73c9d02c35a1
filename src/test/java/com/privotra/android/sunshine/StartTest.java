/*
 * Checks what a launch of MainActivity sets up: the periodic job, the three queued sync actions,
 * and the Snackbar that compares the saved OWM coordinates with the place the server returns for
 * the Google place id.
 */
package com.privotra.android.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.TextView;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.JobService;
import com.privotra.android.sunshine.sync.JobsSync;
import com.privotra.android.sunshine.sync.SyncUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StartTest extends HostTest {

    /**
     * @return the Snackbar's text after a launch, null without one
     */
    private String placeCheckMessage() throws InterruptedException {
        MainActivity activity = AppHost.launch();
        // The Snackbar is looked up only after AppHost.idle, so anything the launch posts has had
        // its turn to show.
        AppHost.idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    @Test
    public void launchSchedulesThePeriodicJobAndQueuesTheSyncs() throws Exception {
        AppHost.launch();
        assertEquals(JobService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(0).getService().getClassName());
        // Actions are compared as a set, so the order in which the launch queues them does not
        // matter; only the Google place-details work carries a place id to check.
        Set<String> actions = new HashSet<>();
        for (Intent work : AppHost.takeQueuedWork()) {
            actions.add(work.getAction());
            if (JobsSync.ACTION_SYNC_DETAILS_GMAPS.equals(work.getAction())) {
                assertEquals(SyncUtils.PLACE_ID_GMAPS, work.getStringExtra("place_id_key"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(JobsSync.ACTION_SYNC_NOW, JobsSync.ACTION_SYNC_FORECAST,
                JobsSync.ACTION_SYNC_DETAILS_GMAPS)), actions);
    }

    @Test
    public void placeCheckShowsASnackbarWhenThePlaceDiffersOrIsUnknown() throws Exception {
        // the place of the data file is at 34.0522, -118.2437
        Preferences.saveLocationCoordinatesOWM(app, 34.2, -118.1);
        assertNull(placeCheckMessage());

        Preferences.saveLocationCoordinatesOWM(app, 34.3, -118.2437);
        assertEquals("Coordonatele geografice nu se potrivesc!\nVerifica PlaceID_Google si PlaceID_OWM",
                placeCheckMessage());

        // The server is replaced with one whose places object is empty, so the place id is
        // unknown; the field is reassigned so HostTest's stopServer closes the new server.
        server.close();
        server = AppHost.start(app, AppHost.data().put("places", new JSONObject()));
        assertEquals("Locul nu a fost gasit! Verifica PlaceID Google.", placeCheckMessage());
    }
}
