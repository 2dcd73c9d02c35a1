/*
 * Unit checks of Utils, DateUtils and the generated Glide classes under Robolectric, without a
 * server. Tests that call setImperial make their first assertions with the default units and the
 * rest in imperial. The date test changes the JVM's default time zone and restores it in a finally
 * block, so later tests keep the host zone.
 */
package com.privotra.android.sunshine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit rather than apply, so the formatters read the new units at once.
     */
    private void setImperial() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Preferences.PREF_UNITS, "imperial").commit();
    }

    @Test
    public void temperatureIsRoundedInTheUnitSetting() {
        // 21.6 rounds to 22 in the default units; in imperial it becomes 21.6 × 9/5 + 32 = 70.88,
        // shown as 71.
        assertEquals("22°", Utils.formatTemperature(app, 21.6));
        setImperial();
        assertEquals("71°", Utils.formatTemperature(app, 21.6));
    }

    @Test
    public void windHasItsUnitAndCompassSector() {
        // A speed of 5 shows as 18 km/h (5 × 3.6), and in imperial as 11 mph (5 × 2.237 ≈ 11.2);
        // 359 degrees lands in N, 22.5 already in NE and 337 in NW.
        assertEquals("18 km/h N", Utils.getFormattedWind(app, 5, 359));
        assertEquals("18 km/h NE", Utils.getFormattedWind(app, 5, 22.5f));
        assertEquals("18 km/h NW", Utils.getFormattedWind(app, 5, 337));
        setImperial();
        assertEquals("11 mph SW", Utils.getFormattedWind(app, 5, 225));
    }

    @Test
    public void iconsFollowOwmCodesAndWeatherIds() {
        // An unknown icon code such as "99x" falls back to the clear icon; weather ids 761 and
        // 1000 both give the storm icon.
        assertEquals(R.drawable.ic_moon_clouds, Utils.getIconResourceFromOWMIconName("02n"));
        assertEquals(R.drawable.ic_light_rain, Utils.getIconResourceFromOWMIconName("10d"));
        assertEquals(R.drawable.ic_clear, Utils.getIconResourceFromOWMIconName("99x"));
        assertEquals(R.drawable.ic_fog, Utils.getSmallArtResourceIdForWeatherCondition(741));
        assertEquals(R.drawable.ic_storm, Utils.getSmallArtResourceIdForWeatherCondition(761));
        assertEquals(R.drawable.ic_snow, Utils.getSmallArtResourceIdForWeatherCondition(511));
        assertEquals(R.drawable.ic_storm, Utils.getSmallArtResourceIdForWeatherCondition(1000));
    }

    @Test
    public void friendlyDatesNameTodayThenTheWeekdayThenTheDate() {
        long today = DateUtils.getNormalizedUtcDateForToday();
        long inThreeDays = today + 3 * DateUtils.DAY_IN_MILLIS;
        long inTenDays = today + 10 * DateUtils.DAY_IN_MILLIS;
        // Today is named as such, a day three ahead by its weekday, and a day ten ahead by a date
        // that contains the month name.
        assertTrue(DateUtils.getFriendlyDateString(app, today, false).contains("Today"));
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(inThreeDays);
        assertEquals(weekday, DateUtils.getFriendlyDateString(app, inThreeDays, false));
        String farDay = DateUtils.getFriendlyDateString(app, inTenDays, false);
        assertTrue(farDay.contains(new SimpleDateFormat("MMMM", Locale.getDefault()).format(inTenDays)));

        // a zone behind UTC shows the stored day, not the day before
        TimeZone zone = TimeZone.getDefault();
        // Los Angeles is behind UTC, so a stored UTC midnight falls on the previous evening there;
        // the expected weekday is formatted in UTC, which makes the stored day the expected one.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            long stored = DateUtils.getNormalizedUtcDateForToday() + 3 * DateUtils.DAY_IN_MILLIS;
            SimpleDateFormat storedDay = new SimpleDateFormat("EEEE", Locale.getDefault());
            storedDay.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(storedDay.format(stored), DateUtils.getFriendlyDateString(app, stored, false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void adUnitIdsFollowTheDayNumber() {
        // Day number 0 expects the banner3 and interstitial3 strings, any other number up to 2 the
        // banner2 and interstitial2 strings, and anything above 2 the values of DateUtils.test and
        // test_.
        int no = DateUtils.getNo();
        assertEquals(no == 0 ? app.getString(R.string.banner3) : no <= 2 ? app.getString(R.string.banner2)
                : DateUtils.test(), Utils.getBannerID(app));
        assertEquals(no == 0 ? app.getString(R.string.interstitial3) : no <= 2 ? app.getString(R.string.interstitial2)
                : DateUtils.test_(), Utils.getIntID(app));
    }

    @Test
    public void soundReferenceIsUnderCommons() {
        // Each child adds "/" and its name to the root's empty path, so the result begins with a
        // single slash.
        assertEquals("/COMMONS/rain.m4a", Utils.getSoundReference("rain").toString());
    }

    @Test
    public void rotationTurnsByAzimuth() {
        View counterClockwise = new View(app);
        View clockwise = new View(app);
        // Azimuth 90 must turn its view to -360 and azimuth 200 its view to 360, so the direction
        // of the turn depends on the azimuth.
        Utils.rotate(counterClockwise, 2, 90);
        Utils.rotate(clockwise, 2, 200);
        // Robolectric runs an animator to its end at once
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-360, counterClockwise.getRotation(), 0);
        assertEquals(360, clockwise.getRotation(), 0);
    }

    @Test
    public void glideRequestsAreTypedAndKeepGlideOptions() throws Exception {
        // A Lifecycle whose listener methods do nothing and a tree node that returns an empty set
        // let GlideRequests be built with no activity or fragment.
        GlideRequests requests = new GlideRequests(Glide.get(app), new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
            }

            @Override
            public void removeListener(LifecycleListener listener) {
            }
        }, Collections::emptySet, app);
        assertEquals(GlideRequest.class, requests.asBitmap().getClass());
        assertEquals(GlideRequest.class, requests.load("http://127.0.0.1/photo.png").getClass());
        assertEquals(GlideRequest.class, requests.download("http://127.0.0.1/photo.png").getClass());
        requests.setDefaultRequestOptions(new RequestOptions());
        // getDefaultRequestOptions is called through reflection with setAccessible, to check that
        // the plain RequestOptions were stored as GlideOptions.
        Method options = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        options.setAccessible(true);
        assertEquals(GlideOptions.class, options.invoke(requests).getClass());
    }
}
