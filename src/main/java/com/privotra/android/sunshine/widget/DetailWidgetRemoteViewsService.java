/*
 * Supplies the rows of the forecast widget's list from the weather content provider.
 * onDataSetChanged re-runs two queries, forecasts from today onwards sorted by date and the
 * current conditions, and keeps both cursors open for getViewAt. Row 0 uses a "today" layout with
 * the current icon, description and temperature; later rows show a date and a condition icon.
 * Every row shows high and low temperatures and sets an empty fill-in intent that completes the
 * provider's click template. onDestroy closes the cursors.
 */
package com.privotra.android.sunshine.widget;

import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.WeatherContract;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.Utils;

public class DetailWidgetRemoteViewsService extends RemoteViewsService {
    /**
     * The INDEX_ constants below are positions in this array, so adding, removing or reordering a
     * column requires updating them.
     */
    private static final String[] FORECAST_COLUMNS = {
            "weather._id",
            "date",
            "weather_id",
            "description",
            "max",
            "min"
    };
    // este obligatoriu să corespundă cu coloanele de mai sus
    private static final int INDEX_WEATHER_ID = 0;
    private static final int INDEX_WEATHER_DATE = 1;
    private static final int INDEX_WEATHER_CONDITION_ID = 2;
    private static final int INDEX_WEATHER_DESC = 3;
    private static final int INDEX_WEATHER_MAX_TEMP = 4;
    private static final int INDEX_WEATHER_MIN_TEMP = 5;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RemoteViewsFactory() {
            // cursor holds the daily forecasts that define the row count; cursorNow holds the
            // current conditions, read only for row 0.
            private Cursor cursor = null;
            private Cursor cursorNow = null;

            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {
                // Cursors from the previous data set are closed before the queries are repeated,
                // so they are not leaked when the widget is notified many times.
                if (cursor != null) {
                    cursor.close();
                }
                if (cursorNow != null) {
                    cursorNow.close();
                }
                // Runs the queries under this app's identity instead of the widget host that
                // called in, then restores the host's identity.
                final long identityToken = Binder.clearCallingIdentity();
                String sel = WeatherContract.WeatherEntry.getSqlSelectForTodayOnwards();
                cursor = getContentResolver().query(WeatherContract.WeatherEntry.CONTENT_URI,
                        FORECAST_COLUMNS,
                        sel,
                        null,
                        "date ASC");
                // cursor pentru vremea de acum
                cursorNow = getContentResolver().query(WeatherContract.WeatherEntryNow.CONTENT_URI,
                        TodayWidgetJobIntentService.FORECAST_COLUMNS_NOW,
                        null,
                        null,
                        null);
                Binder.restoreCallingIdentity(identityToken);
            }

            @Override
            public void onDestroy() {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (cursorNow != null) {
                    cursorNow.close();
                    cursorNow = null;
                }
            }

            @Override
            public int getCount() {
                // A null cursor reports zero rows, which makes the list show the widget_empty view
                // set in the provider.
                return cursor == null ? 0 : cursor.getCount();
            }

            @Override
            public RemoteViews getViewAt(int position) {
                // Returning null for a position the cursor cannot reach lets the host fall back to
                // its loading view.
                if (position == AdapterView.INVALID_POSITION ||
                        cursor == null || !cursor.moveToPosition(position)) {
                    return null;
                }
                RemoteViews views;
                if (position == 0) {
                    // Prima pozitie arata si vremea de acum
                    views = new RemoteViews(getPackageName(),
                            R.layout.widget_detail_list_item_today);

                    // If there is no current-weather row, the today layout keeps its default icon
                    // and texts but still gets the day's high and low below.
                    if (cursorNow.moveToPosition(0)) {
                        views.setImageViewResource(R.id.widget_icon,
                                Utils.getIconResourceFromOWMIconName(cursorNow.getString(TodayWidgetJobIntentService.INDEX_WEATHER_OWM_ICON_ID)));
                        double temperatureNow = cursorNow.getDouble(TodayWidgetJobIntentService.INDEX_TEMP_NOW);
                        String temperatureNowString = Utils.formatTemperature(DetailWidgetRemoteViewsService.this, temperatureNow);
                        String description = cursorNow.getString(TodayWidgetJobIntentService.INDEX_DESCRIPTION_NOW);
                        views.setContentDescription(R.id.widget_icon, description);

                        views.setTextViewText(R.id.widget_detail_text_description, description);
                        views.setTextViewText(R.id.widget_detail_temp_now, temperatureNowString);
                    }
                } else {
                    views = new RemoteViews(getPackageName(),
                            R.layout.widget_detail_list_item);
                    // Iconul in functie de id-ul vremii
                    int weatherId = cursor.getInt(INDEX_WEATHER_CONDITION_ID);
                    String description = cursor.getString(INDEX_WEATHER_DESC);
                    views.setImageViewResource(R.id.widget_icon, Utils.getSmallArtResourceIdForWeatherCondition(weatherId));

                    views.setContentDescription(R.id.widget_icon, description);
                    long date = cursor.getLong(INDEX_WEATHER_DATE);
                    views.setTextViewText(R.id.widget_date,
                            DateUtils.getFriendlyDateString(DetailWidgetRemoteViewsService.this, date, false));
                }

                //get the temps
                double high = cursor.getDouble(INDEX_WEATHER_MAX_TEMP);
                double low = cursor.getDouble(INDEX_WEATHER_MIN_TEMP);
                String highString = Utils.formatTemperature(DetailWidgetRemoteViewsService.this, high);
                String lowString = Utils.formatTemperature(DetailWidgetRemoteViewsService.this, low);
                views.setTextViewText(R.id.widget_high_temperature, highString);
                views.setTextViewText(R.id.widget_low_temperature, lowString);



                // Setam clickul la elementul din lista
                final Intent fillInIntent = new Intent();
                views.setOnClickFillInIntent(R.id.widget_list_item, fillInIntent);
                return views;
            }

            @Override
            public RemoteViews getLoadingView() {

                // Uses the regular row layout as a placeholder while rows are being built.
                return new RemoteViews(getPackageName(), R.layout.widget_detail_list_item);
            }

            @Override
            public int getViewTypeCount() {
                // Must match the two layouts returned by getViewAt: the today row and the regular
                // row.
                return 2;
            }

            @Override
            public long getItemId(int position) {
                // The row's _id serves as the stable id; if the move fails, the position is used
                // instead.
                if (cursor.moveToPosition(position))
                    return cursor.getLong(INDEX_WEATHER_ID);
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
    }
}
