/*
 * Updates every instance of the "today" widget in the background. The service is started through
 * enqueueWork. onHandleWork reads the first forecast row for today onwards and the first
 * current-weather row, formats their temperatures, and closes both cursors before any view is
 * built. For each instance, the layout (small, default or large) is chosen from its reported
 * minimum width, the values are filled in, and a click that opens MainActivity is attached. The
 * NOW column array and its indexes are public because the detail list service reads the same
 * current-weather columns.
 */
package com.privotra.android.sunshine.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.WeatherContract;
import com.privotra.android.sunshine.util.Utils;

public class TodayWidgetJobIntentService extends JobIntentService {
   /**
    * Each INDEX_ constant below is a position in this array and has to change along with it.
    */
   private static final String[] FORECAST_COLUMNS = {
            "weather_id",
            "description",
            "max",
            "min",
  };
    // Aceste indexuri trebuie sa corespunda cu coloanele de mai sus
    private static final int INDEX_WEATHER_ID = 0;
    private static final int INDEX_DESCRIPTION = 1;
    private static final int INDEX_MAX_TEMP = 2;
    private static final int INDEX_MIN_TEMP = 3;

    public final static String[] FORECAST_COLUMNS_NOW = {
             "weather_id",
            "description",
            "temp",
            "icon"
   };
    public static final int INDEX_WEATHER_ID_NOW = 0;
    public static final int INDEX_DESCRIPTION_NOW = 1;
    public static final int INDEX_TEMP_NOW = 2;
    public static final int INDEX_WEATHER_OWM_ICON_ID = 3;


    /**
     * Every enqueueWork call for this class uses this job ID.
     */
    private static final int JOB_ID = 1001;

   static void enqueueWork(Context context, Intent work) {
       enqueueWork(context, TodayWidgetJobIntentService.class, JOB_ID, work);
    }

   @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = this;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TodayWidgetProvider.class);

        // No sort order is passed, so the high and low come from whichever matching row the
        // provider returns first.
        String sel = WeatherContract.WeatherEntry.getSqlSelectForTodayOnwards();
        Cursor data = getContentResolver().query(WeatherContract.WeatherEntry.CONTENT_URI,
                FORECAST_COLUMNS,
                sel,
                null,
                null);
        // If either query returns null or no rows, the method returns without touching any widget
        // and closes any cursor it opened.
        if (data == null) {
            return;
        }

        if (!data.moveToFirst()) {
            data.close();
            return;
        }


        Cursor dataNow = getContentResolver().query(WeatherContract.WeatherEntryNow.CONTENT_URI,
                FORECAST_COLUMNS_NOW,
                null,
                null,
                null);
        if (dataNow == null) {
            data.close();
            return;
        }
        if (!dataNow.moveToFirst()) {
            dataNow.close();
            data.close();
            return;
        }
        // All values are copied out before the cursors are closed, because the loop below runs
        // after both are gone.
        double high = data.getDouble(INDEX_MAX_TEMP);
        double low = data.getDouble(INDEX_MIN_TEMP);
        String formattedMaxTemperature = Utils.formatTemperature(context, high);
        String formattedMinTemperature = Utils.formatTemperature(context, low);

        data.close();

        String idIconOWM= dataNow.getString(INDEX_WEATHER_OWM_ICON_ID);
        String desc_now=dataNow.getString(INDEX_DESCRIPTION_NOW);
        double temp_now =dataNow.getDouble(INDEX_TEMP_NOW);
        String formatted_temp_now=Utils.formatTemperature(context, temp_now);
        dataNow.close();

        for (int appWidgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            int layoutId = R.layout.widget_today_small;
            // layoutul se alege dupa latimea widgetului
            int widgetWidth = getWidgetWidthFromOptions(appWidgetManager, appWidgetId);
            // Both thresholds are in pixels, matching getWidgetWidthFromOptions. With a 300 px
            // default and a 600 px large threshold, a width of 650 would pick the large layout,
            // 400 the default one and 250 the small one.
            int defaultWidth = getResources().getDimensionPixelSize(R.dimen.widget_today_default_width);
            int largeWidth = getResources().getDimensionPixelSize(R.dimen.widget_today_large_width);
            if (widgetWidth >= largeWidth)  layoutId = R.layout.widget_today_large;
            else if (widgetWidth >= defaultWidth) layoutId = R.layout.widget_today;

            RemoteViews views = new RemoteViews(getPackageName(), layoutId);
            views.setTextViewText(R.id.widget_high_temperature, formattedMaxTemperature);
            views.setTextViewText(R.id.widget_low_temperature, formattedMinTemperature);
            views.setImageViewResource(R.id.widget_icon_now, Utils.getIconResourceFromOWMIconName(idIconOWM));

            // Add the content description for the icon for accessibility.
            views.setContentDescription(R.id.widget_icon_now, desc_now);
            views.setTextViewText(R.id.widget_description_now,desc_now);
            views.setTextViewText(R.id.widget_now_temperature, formatted_temp_now);
            // Request code 0 and no flags: each widget gets the same PendingIntent, which opens
            // MainActivity.
            views.setOnClickPendingIntent(R.id.widget_view, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Helper method to get the widget width from its options.
     */
    private int getWidgetWidthFromOptions(AppWidgetManager appWidgetManager, int appWidgetId) {
        // The host reports the minimum width in dp; it is converted to pixels so it can be
        // compared with the dimension resources.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) {
            int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            // The width returned is in dp, but we'll convert it to pixels to
            // match the other widths that we have from resources.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    minWidthDp, getResources().getDisplayMetrics());
        }
        // Without that option, the default width is returned, which selects the default layout.
        return getResources().getDimensionPixelSize(R.dimen.widget_today_default_width);
    }
}
