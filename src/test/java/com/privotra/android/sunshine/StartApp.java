/*
 * Runs the app once end to end under Robolectric and prints what a user would see, asserting
 * nothing. It starts a StandInServer on the data from AppHost, launches MainActivity, drains the
 * queued sync work and runs the periodic job. It then adds one detail widget and one today widget
 * and drains the work they queue. The printed lines give the Snackbar text, each posted
 * notification, the detail widget's title and rows, and the today widget's texts.
 */
package com.privotra.android.sunshine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;

import com.privotra.android.sunshine.widget.DetailWidgetProvider;
import com.privotra.android.sunshine.widget.TodayWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.StandInServer;

/**
 * Starts the app in Robolectric as a user meets it and prints what it shows:
 * mvn -q test -Dtest=StartApp [-Dsunshine.data=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the server on every exit from the block, including a thrown
        // exception.
        try (StandInServer server = AppHost.start(app, AppHost.data())) {
            System.out.println("Stand-in server for the web APIs: " + server.url());
            MainActivity activity = AppHost.launch();
            AppHost.runQueuedWork();
            AppHost.runPeriodicJob(app);

            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int detail = widgets.createWidget(DetailWidgetProvider.class, R.layout.widget_detail);
            int today = widgets.createWidget(TodayWidgetProvider.class, R.layout.widget_today);
            AppHost.runQueuedWork();
            // The result of the wait is kept and reported as a line of output, so a run where no
            // photo arrives still prints everything else instead of failing.
            boolean background = AppHost.await(() -> ((ImageView) widgets.getViewFor(detail)
                    .findViewById(R.id.widget_image_background)).getDrawable() != null);

            // The Snackbar's text view is found only while a Snackbar is shown, so null here is
            // printed as "(no message)".
            View snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
            System.out.println("Screen: " + (snackbar == null ? "(no message)" : AppHost.texts(snackbar)));
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            System.out.println("Detail widget: " + AppHost.texts(widgets.getViewFor(detail).findViewById(R.id.widget_frame_title))
                    + (background ? ", background photo loaded" : ", no background photo"));
            for (View row : AppHost.detailRows(app)) {
                System.out.println("  " + AppHost.texts(row));
            }
            System.out.println("Today widget: " + AppHost.texts(widgets.getViewFor(today)));
        }
    }
}
