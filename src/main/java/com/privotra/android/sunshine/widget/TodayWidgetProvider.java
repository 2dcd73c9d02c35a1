/*
 * Keeps the today widget current by handing every redraw to TodayWidgetJobIntentService. System
 * updates, size changes and the app's ACTION_DATA_UPDATED broadcast all lead to the same enqueue
 * call; widget ids and options are not passed on.
 */
package com.privotra.android.sunshine.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.privotra.android.sunshine.sync.SyncTask;

/**
 * The today widget. TodayWidgetJobIntentService draws it.
 */
public class TodayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        redraw(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The service picks the layout by the widget's width.
        redraw(context);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate and
        // onAppWidgetOptionsChanged, so it must run before the custom action check.
        super.onReceive(context, intent);
        if (SyncTask.ACTION_DATA_UPDATED.equals(intent.getAction())) {
            redraw(context);
        }
    }

    private void redraw(Context context) {
        // The intent carries no extras: no widget ids or options reach the service.
        TodayWidgetJobIntentService.enqueueWork(context,
                new Intent(context, TodayWidgetJobIntentService.class));
    }
}
