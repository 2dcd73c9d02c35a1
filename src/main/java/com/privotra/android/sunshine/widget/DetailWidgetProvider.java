/*
 * Drives the multi-day forecast widget. onUpdate builds each instance's RemoteViews, binds its
 * list to DetailWidgetRemoteViewsService, sets click intents that open MainActivity, and loads a
 * daily background photo with Glide. onReceive reacts to two broadcasts: data updates refresh only
 * the list rows, while the midnight day change also re-runs onUpdate. That run schedules the next
 * midnight alarm, which keeps the daily cycle going as long as widgets exist.
 */
package com.privotra.android.sunshine.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.SyncTask;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.NetworkUtils;

import java.net.URL;
import java.util.Calendar;
import java.util.Set;

/**
 * Widgetul cu prognoza pe zile.
 */
public class DetailWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_DAY_CHANGED = "com.privotra.android.sunshine.ACTION_DAY_CHANGED";


    /**
     * Programeaza o alarma la miezul noptii care trimite ACTION_DAY_CHANGED.
     *
     * @param context - contextul aplicatiei
     */
    public static void setMidnightAlarm(Context context) {
        // Adding a day and then zeroing the hour, minute and second gives the coming midnight; at
        // 22:30 the alarm lands at 00:00 of the next day. Milliseconds are left as they were.
        Calendar midnightCal = Calendar.getInstance();
        midnightCal.setTimeInMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);//Data de maine
        midnightCal.set(Calendar.HOUR_OF_DAY, 0);//Cu timpul 00:00:00
        midnightCal.set(Calendar.MINUTE, 0);
        midnightCal.set(Calendar.SECOND, 0);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
        // scheduling again replaces the earlier alarm instead of adding another. RTC does not wake
        // the device; the broadcast is delivered once it is awake.
        Intent dayAlert = new Intent(ACTION_DAY_CHANGED).setPackage(context.getPackageName());
        dayAlert.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        PendingIntent alarmPI = PendingIntent.getBroadcast(context,
                0, dayAlert, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        am.set(AlarmManager.RTC, midnightCal.getTimeInMillis(),
                alarmPI);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_detail);
            // The target is given the whole id array, so when the bitmap arrives Glide updates
            // every instance, not only the one in this loop iteration.
            AppWidgetTarget target = new AppWidgetTarget(context, R.id.widget_image_background, views, appWidgetIds);
            loadBackground(context, target);

            // Create an intent to launch MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.widget_frame_title, pendingIntent);

            // Setam lista
            setRemoteAdapter(context, views);

            // Setam clicul la element
            intent = new Intent(context, MainActivity.class);
            // This template is merged with the empty fill-in intent that each list row sets in
            // DetailWidgetRemoteViewsService, so tapping any row opens MainActivity with its
            // parent stack.
            views.setPendingIntentTemplate(R.id.widget_list, TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            // View-ul afisat cand lista e goala
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // Programam alarma de la miezul noptii daca exista widgeturi
        if (appWidgetIds.length > 0) {
            setMidnightAlarm(context);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (action == null) return;

        // New weather data only needs the list to query again; the header and background stay as
        // they are.
        if (action.equals(SyncTask.ACTION_DATA_UPDATED)) {// datele vremii s-au actualizat
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetProvider = new ComponentName(context, getClass());
            int[] ids = appWidgetManager.getAppWidgetIds(widgetProvider);
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);

        } else if (action.equals(DetailWidgetProvider.ACTION_DAY_CHANGED)) { // s-a schimbat ziua
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetProvider = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);

            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
            onUpdate(context, appWidgetManager, appWidgetIds);

        }
        super.onReceive(context, intent);
    }

    private void setRemoteAdapter(Context context, @NonNull final RemoteViews views) {
        views.setRemoteAdapter(R.id.widget_list, new Intent(context,
                DetailWidgetRemoteViewsService.class));
    }

    void loadBackground(final Context context, final AppWidgetTarget target) {
        // Fundalul e una din fotografiile salvate, aleasa in functie de zi
        final Set<String> refsPhotosGmap=Preferences.getRefsPhotosGmap(context);
        // With no saved photo references, no background is loaded and the layout keeps its
        // default.
        if (refsPhotosGmap==null || !refsPhotosGmap.iterator().hasNext()) return;
        // The photo rotates once a day: on day 19000 since the epoch with 3 references, 19000 % 3
        // = 1 selects the second element of toArray(). The order of that array is set by the Set's
        // iteration order.
        int index =(int) (DateUtils.elapsedDaysSinceEpoch(System.currentTimeMillis())%refsPhotosGmap.size());
        URL photoGmap = NetworkUtils.buildPhotoGmapUrl((String) refsPhotosGmap.toArray()[index], context);
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(photoGmap)
                .into(target);
    }

}
