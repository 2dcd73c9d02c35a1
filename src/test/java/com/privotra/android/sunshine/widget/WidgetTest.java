/*
 * Checks the two home-screen widgets against data from the local server. syncAll queues the
 * current, forecast and place-details syncs and drains them; after that the detail widget lists
 * the stored days over the downloaded place photo, and the today widget shows the current
 * conditions in a layout picked by its width. Widgets are created through Robolectric's
 * ShadowAppWidgetManager, and started activities and alarms are read from the shadows of the
 * application and AlarmManager.
 */
package com.privotra.android.sunshine.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privotra.android.sunshine.AppHost;
import com.privotra.android.sunshine.HostTest;
import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.sync.SyncUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

public class WidgetTest extends HostTest {

    /**
     * Superclass fields are set first, so app is ready when this initializer runs.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private void syncAll() throws Exception {
        SyncUtils.startImmediateSyncNow(app);
        SyncUtils.startImmediateSyncForecast(app);
        SyncUtils.syncPlaceDetailsGmaps(app);
        AppHost.runQueuedWork();
    }

    private void assertOpensMainActivity(View view) {
        view.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private ImageView background(int widget) {
        return widgets.getViewFor(widget).findViewById(R.id.widget_image_background);
    }

    @Test
    public void detailWidgetShowsTheDaysOnThePlacePhoto() throws Exception {
        syncAll();
        // The widget is created after syncAll, so its first draw already has the stored days and
        // photo references.
        int widget = widgets.createWidget(DetailWidgetProvider.class, R.layout.widget_detail);

        List<View> rows = AppHost.detailRows(app);
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("clear sky", "22°", "24°", "14°"), AppHost.texts(rows.get(0)));
        assertEquals(Arrays.asList("Tomorrow", "19°", "13°"), AppHost.texts(rows.get(1)));
        assertEquals(R.drawable.ic_rain, shadowOf(((ImageView) rows.get(1).findViewById(R.id.widget_icon))
                .getDrawable()).getCreatedFromResId());

        // The test waits for the photo's drawable before reading it; the bitmap's width must equal
        // the width the server serves.
        assertTrue(AppHost.await(() -> background(widget).getDrawable() != null));
        Bitmap photo = ((BitmapDrawable) background(widget).getDrawable()).getBitmap();
        assertEquals(StandInServer.PHOTO_WIDTH, photo.getWidth());
        assertOpensMainActivity(widgets.getViewFor(widget).findViewById(R.id.widget_frame_title));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The expected alarm is the next local midnight; Calendar keeps the current milliseconds,
        // so the check allows up to 1000 ms of difference.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
        // the day change redraws the widget, which sets the next alarm
        app.sendBroadcast(new Intent(DetailWidgetProvider.ACTION_DAY_CHANGED).setPackage(app.getPackageName()));
        AppHost.idle();
        // After the redraw the next alarm is again at the same midnight.
        assertEquals(alarm.getTriggerAtMs(), alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void todayWidgetShowsTodayInTheLayoutOfItsWidth() throws Exception {
        int widget = widgets.createWidget(TodayWidgetProvider.class, R.layout.widget_today);
        AppHost.runQueuedWork();
        // nothing stored: the widget keeps its views
        assertEquals(Arrays.asList("", "", ""), AppHost.texts(widgets.getViewFor(widget)));

        // the syncs' ACTION_DATA_UPDATED redraws it
        syncAll();
        // The first row of the detail widget and this widget both show 22° now with a high of 24°
        // and a low of 14°.
        assertEquals(Arrays.asList("22°", "24°", "14°"), AppHost.texts(widgets.getViewFor(widget)));
        assertEquals(R.drawable.ic_clear, shadowOf(((ImageView) widgets.getViewFor(widget)
                .findViewById(R.id.widget_icon_now)).getDrawable()).getCreatedFromResId());
        assertOpensMainActivity(widgets.getViewFor(widget));

        Bundle width = new Bundle();
        // A minimum width of 60 leaves only the current temperature; 300 brings back the
        // description and the high and low.
        width.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 60);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widget, width);
        AppHost.runQueuedWork();
        assertEquals(Arrays.asList("22°"), AppHost.texts(widgets.getViewFor(widget)));

        width.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widget, width);
        AppHost.runQueuedWork();
        assertEquals(Arrays.asList("clear sky", "22°", "24°", "14°"), AppHost.texts(widgets.getViewFor(widget)));
    }

    @Test
    public void detailWidgetWithoutDataOrPhotosShowsItsEmptyView() throws Exception {
        int widget = widgets.createWidget(DetailWidgetProvider.class, R.layout.widget_detail);
        // With nothing synced no rows are built, so the list shows its empty view and no
        // background photo is set.
        AppHost.idle();
        assertEquals(0, AppHost.detailRows(app).size());
        View view = widgets.getViewFor(widget);
        assertSame(view.findViewById(R.id.widget_empty),
                ((android.widget.AdapterView<?>) view.findViewById(R.id.widget_list)).getEmptyView());
        assertNull(background(widget).getDrawable());
    }
}
