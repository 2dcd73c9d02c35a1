package com.privotra.android.sunshine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.JobService;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.widget.DetailWidgetRemoteViewsService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Does the system's part that Robolectric, the app's host here, leaves out; shared by the start
 * run (StartApp) and the tests. It starts the stand-in server with the app's settings pointed at
 * it, fills the Places stand-in, and runs queued JobIntentService work and the scheduled JobService.
 */
public final class AppHost {

    /**
     * The data file of the stand-in server; -Dsunshine.data names another.
     */
    public static final String DATA = System.getProperty("sunshine.data", "stubs/sunshine.json");

    /**
     * Robolectric's JobScheduler drops the work that JobIntentService enqueues: this one keeps it,
     * as the system's queue does.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Work can be enqueued from other threads while a test reads the list; a copy-on-write
         * list allows both without ConcurrentModificationException.
         */
        static final List<Pair<JobInfo, JobWorkItem>> WORK = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(Pair.create(job, work));
            // The shadow's own handling still runs; this list only adds a record of the work.
            return super.enqueue(job, work);
        }
    }

    public static JSONObject data() throws Exception {
        // A relative path resolves against the working directory of the run.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    /**
     * Starts the stand-in server on the data, points the app's settings at it and adds the data's
     * places to the Places stand-in.
     */
    public static StandInServer start(Context context, JSONObject data) throws Exception {
        // Resets first, so state from an earlier test in the same class loader cannot leak into
        // this one.
        reset();
        StandInServer server = new StandInServer(data);
        // commit() writes synchronously, so the server's URLs are stored before anything in the
        // app reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Preferences.PREF_OWM_URL, server.url())
                .putString(Preferences.PREF_GMAPS_URL, server.url())
                .commit();
        JSONObject places = data.getJSONObject("places");
        for (Iterator<String> ids = places.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject location = places.getJSONObject(id).getJSONObject("location");
            // Places are keyed by place ID, with the location given as lat/lng.
            GeoDataClient.addPlace(id, new Place(places.getJSONObject(id).getString("name"),
                    new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
        }
        return server;
    }

    /**
     * Clears what outlives one test in Robolectric's class loader: static fields of the app, of
     * JobIntentService, of Glide and of the Places stand-in.
     */
    private static void reset() throws Exception {
        // Each of these statics would otherwise carry over between tests: queued work,
        // JobIntentService's enqueuers, GeoDataClient's places, SyncUtils's initialized flag and
        // Glide's singleton.
        JobQueue.WORK.clear();
        ((Map<?, ?>) staticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        ((Map<?, ?>) staticField(GeoDataClient.class, "PLACES")).clear();
        Field initialized = SyncUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // With the flag false, SyncUtils.initialize does not see itself as already done in the
        // next test.
        initialized.setBoolean(null, false);
        Glide.tearDown();
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the action, then waits for the threads that it started (SyncUtils.initialize's check).
     */
    public static void waitForThreads(Runnable action) throws InterruptedException {
        // Only threads that are new after the action and have the default "Thread-N" name are
        // joined, each for at most 10 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10_000);
            }
        }
    }

    /**
     * Launches MainActivity and waits for the check thread that it starts.
     */
    public static MainActivity launch() throws InterruptedException {
        MainActivity[] activity = new MainActivity[1];
        // setup() runs the activity through create, start, resume and visible, so the threads that
        // onCreate starts begin inside the wait.
        waitForThreads(() -> activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        return activity[0];
    }

    /**
     * Takes the queued JobIntentService work out of the queue, unrun.
     */
    public static List<Intent> takeQueuedWork() {
        List<Intent> intents = new ArrayList<>();
        for (Pair<JobInfo, JobWorkItem> work : JobQueue.WORK) {
            intents.add(work.second.getIntent());
        }
        // Cleared so that runQueuedWork does not run these intents.
        JobQueue.WORK.clear();
        return intents;
    }

    /**
     * Runs the queued JobIntentService work, and the work that it queues in turn, in order.
     */
    public static void runQueuedWork() throws Exception {
        // Idles first, so work posted to the main looper has been enqueued before the queue is
        // checked.
        idle();
        while (!JobQueue.WORK.isEmpty()) {
            // Takes the head each round, so work queued by the running work goes after what was
            // already waiting.
            Pair<JobInfo, JobWorkItem> work = JobQueue.WORK.remove(0);
            Class<? extends Service> type = Class.forName(work.first.getService().getClassName())
                    .asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            // getDeclaredMethod finds onHandleWork only when the service class declares it itself,
            // not in a superclass. It is invoked directly on this thread.
            Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, work.second.getIntent());
            idle();
        }
    }

    /**
     * Starts the scheduled periodic job (id 0) and waits until it calls jobFinished.
     */
    public static JobService runPeriodicJob(Context context) throws Exception {
        // getPendingJob returns null when no job with id 0 is scheduled, and job.getId() then
        // throws NullPointerException.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(0);
        JobService service = Robolectric.buildService(JobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), new PersistableBundle(), null,
                null, 0, false, false, false, null, null, null));
        // Polls up to 1000 × 10 ms (about 10 s), idling the main looper between polls so posted
        // results run. It returns even if the job never finishes.
        for (int i = 0; i < 1000 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
            idle();
        }
        return service;
    }

    /**
     * Idles the main looper until the condition holds, for work on other threads (Glide).
     */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 × 10 ms (about 10 s); the final check tells the caller whether the condition
        // held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * The detail widget's rows as its list shows them.
     */
    public static List<View> detailRows(Context context) {
        RemoteViewsService service = Robolectric.buildService(DetailWidgetRemoteViewsService.class).create().get();
        // onDataSetChanged is called before the rows are read, in the order the widget host uses.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is inflated under a throwaway FrameLayout to get real views.
            rows.add(factory.getViewAt(i).apply(context, new FrameLayout(context)));
        }
        factory.onDestroy();
        return rows;
    }

    /**
     * The texts that a view shows, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Text views that are INVISIBLE or GONE are left out. Children are walked depth-first, so
        // the order follows the layout.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
