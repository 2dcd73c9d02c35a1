/*
 * Gathers static helpers shared by the app and its widgets: temperature and wind formatting that
 * follows the metric preference, mapping of OpenWeatherMap icon codes and condition ids to
 * drawables, ad unit selection, and a compass-style rotation animation. It also starts the Places
 * coordinate check handled by PlaceVerificationListener, builds Firebase Storage and icon URLs,
 * decides whether the current-weather data is stale, and logs analytics events. The methods keep
 * no state between calls; they read preferences and resources through the Context passed in.
 */
package com.privotra.android.sunshine.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.google.android.gms.location.places.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public final class Utils {


    static String TAG = "Utils";
    private static final String LOG = LogUtils.makeLogTag(Utils.class);
    static final int LENGTH = "test_".length();


    /**
     * Converts only when the preference is imperial, then rounds the result. For example, 21.6 °C
     * shown as Fahrenheit is 70.88, which rounds to 71 before it is put into the format string.
     */
    public static String formatTemperature(Context context, double temperature) {
        // Data stored in Celsius by default.  If user prefers to see in Fahrenheit, convert
        // the values here.
        float temp = Math.round(Preferences.isMetric(context) ? temperature : celsiusToFahrenheit(temperature));

        return String.format(context.getString(R.string.format_temperature), temp);
    }

    public static String getFormattedWind(Context context, float windSpeed, float degrees) {
        // Multiplying by 3.6 turns metres per second into kilometres per hour, so 5 becomes 18;
        // the imperial branch then scales by the km-to-mile factor, giving about 11.18 mph.
        windSpeed =windSpeed*3.6f;
        int windFormat;
        String direction = "";

        if (Preferences.isMetric(context)) {
            windFormat = R.string.format_wind_kmh;
        } else {
            windFormat = R.string.format_wind_mph;
            windSpeed *= .6213712f;
        }

        // Splits the circle into eight 45-degree sectors centred on the compass points; north
        // wraps around 0, so it needs an OR test. Negative values also land on north, and NaN
        // matches no branch, which leaves the direction empty.
        if ((degrees >= 337.5) || (degrees < 22.5)) {
            direction = context.getString(R.string.N);
        } else if ((degrees >= 22.5) && (degrees < 67.5)) {
            direction = context.getString(R.string.NE);
        } else if ((degrees >= 67.5) && (degrees < 112.5)) {
            direction = context.getString(R.string.E);
        } else if ((degrees >= 112.5) && (degrees < 157.5)) {
            direction = context.getString(R.string.SE);
        } else if ((degrees >= 157.5) && (degrees < 202.5)) {
            direction = context.getString(R.string.S);
        } else if ((degrees >= 202.5) && (degrees < 247.5)) {
            direction = context.getString(R.string.SW);
        } else if ((degrees >= 247.5) && (degrees < 292.5)) {
            direction = context.getString(R.string.W);
        } else if ((degrees >= 292.5) && (degrees < 337.5)) {
            direction = context.getString(R.string.NW);
        }
        return String.format(context.getString(windFormat), windSpeed, direction);
    }


    private static double celsiusToFahrenheit(double temperatureInCelsius) {
        return (temperatureInCelsius * 1.8) + 32;
    }


    /**
     * Limiteaza valoarea intre 0.3 si 13.
     */
    public static float normalize(float val) {
        float min = 0.3f;
        float max = 13f;
        // NaN fails both comparisons and is returned unchanged; for example, 0.1 becomes 0.3 and
        // 20 becomes 13.
        if (val < min) val = min;
        if (val > max) val = max;
        return val;
    }


    /**
     * Chooses a banner ad unit by DateUtils.getNo(): 0 gives banner3, 1 and 2 both give banner2,
     * and any other value takes its id from DateUtils.test().
     */
    public static String getBannerID(Context context) {
        String id;
        switch (DateUtils.getNo()) {
            case 0:
                id = context.getString(R.string.banner3);
                break;
            case 1:
                id = context.getString(R.string.banner2);
                break;
            case 2:
                id = context.getString(R.string.banner2);
                break;
            default:
                id = DateUtils.test();
                break;
        }
        return id;
    }

    /**
     * Uses the same selection as getBannerID, but with the interstitial resources and
     * DateUtils.test_() as the fallback.
     */
    public static String getIntID(Context context) {
        String id;
        switch (DateUtils.getNo()) {
            case 0:
                id = context.getString(R.string.interstitial3);
                break;
            case 1:
                id = context.getString(R.string.interstitial2);
                break;
            case 2:
                id = context.getString(R.string.interstitial2);
                break;
            default:
                id = DateUtils.test_();
                break;
        }
        return id;
    }

    /**
     * Asks Google's places for the app's place; PlaceVerificationListener compares its
     * coordinates with the stored OWM ones.
     */
    public static void verifyCoordMatch(Context c, View v) {
        // The lookup is asynchronous; the view is passed on so the listener can attach its
        // Snackbar when the result arrives.
        Places.getGeoDataClient(c).getPlaceById(SyncUtils.PLACE_ID_GMAPS)
                .addOnCompleteListener(new PlaceVerificationListener(c, v));
    }


    /**
     * Codes ending in "d" and "n" are the day and night variants; most pairs share a drawable,
     * except clear and light clouds, which have moon versions at night. An unrecognised code falls
     * back to the clear icon, and a null code throws on equals.
     */
    public static int getIconResourceFromOWMIconName(String code) {
        if (code.equals("01d")) {
            return R.drawable.ic_clear;
        } else if (code.equals("02d")) {
            return R.drawable.ic_light_clouds;
        } else if (code.equals("03d")) {
            return R.drawable.ic_cloudy;
        } else if (code.equals("04d")) {
            return R.drawable.ic_cloudy;
        } else if (code.equals("09d")) {
            return R.drawable.ic_rain;
        } else if (code.equals("10d")) {
            return R.drawable.ic_light_rain;
        } else if (code.equals("11d")) {
            return R.drawable.ic_storm;
        } else if (code.equals("13d")) {
            return R.drawable.ic_snow;
        } else if (code.equals("50d")) {
            return R.drawable.ic_fog;
        } else if (code.equals("01n")) {
            return R.drawable.ic_moon;
        } else if (code.equals("02n")) {
            return R.drawable.ic_moon_clouds;
        } else if (code.equals("03n")) {
            return R.drawable.ic_cloudy;
        } else if (code.equals("04n")) {
            return R.drawable.ic_cloudy;
        } else if (code.equals("09n")) {
            return R.drawable.ic_rain;
        } else if (code.equals("10n")) {
            return R.drawable.ic_light_rain;
        } else if (code.equals("11n")) {
            return R.drawable.ic_storm;
        } else if (code.equals("13n")) {
            return R.drawable.ic_snow;
        } else if (code.equals("50n")) {
            return R.drawable.ic_fog;
        }
        return R.drawable.ic_clear;
    }

    /**
     * The ranges do not overlap, so the order of the tests does not affect the result. For
     * example, 750 falls in 701–760 and gives fog, while 761 gives storm. Ids outside every range
     * are logged as errors and shown as storm.
     */
    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        // Weather condition codes from OpenWeatherMap
        if (weatherId >= 200 && weatherId <= 232) {
            return R.drawable.ic_storm;
        } else if (weatherId >= 300 && weatherId <= 321) {
            return R.drawable.ic_light_rain;
        } else if (weatherId >= 500 && weatherId <= 504) {
            return R.drawable.ic_rain;
        } else if (weatherId == 511) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 520 && weatherId <= 531) {
            return R.drawable.ic_rain;
        } else if (weatherId >= 600 && weatherId <= 622) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 701 && weatherId < 761) {
            return R.drawable.ic_fog;
        } else if (weatherId == 761 || weatherId == 771 || weatherId == 781) {
            return R.drawable.ic_storm;
        } else if (weatherId == 800) {
            return R.drawable.ic_clear;
        } else if (weatherId == 801) {
            return R.drawable.ic_light_clouds;
        } else if (weatherId >= 802 && weatherId <= 804) {
            return R.drawable.ic_cloudy;
        } else if (weatherId >= 900 && weatherId <= 906) {
            return R.drawable.ic_storm;
        } else if (weatherId >= 958 && weatherId <= 962) {
            return R.drawable.ic_storm;
        } else if (weatherId >= 951 && weatherId <= 957) {
            return R.drawable.ic_clear;
        }
        LogUtils.LOGE(LOG, "Unknown Weather: " + weatherId);
        return R.drawable.ic_storm;
    }

    /**
     * Spins the view through a full turn forever, counterclockwise when the azimuth is below 180
     * and clockwise otherwise. One turn lasts 6000 / speed ms, so a speed of 2 gives 3000 ms. The
     * animator is not returned, so callers cannot cancel it through this method.
     */
    public static void rotate(final View view, final float speed, float azimuthInDegress) {
        float angleStart;
        float angleEnd;

        if (azimuthInDegress < 180) {
            angleStart = 0;
            angleEnd = -360;
        } else {
            angleStart = 0;
            angleEnd = 360;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(angleStart, angleEnd);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                view.setRotation(value);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // A speed of 0 divides to float Infinity, and casting that to long gives Long.MAX_VALUE.
        animator.setDuration((long) (6000 / speed));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public static String buildUrlIconsOWM(String idIconOWM) {
        // For example, the code "10d" gives the path ending in /img/w/10d.png.
        return "http://openweathermap.org/img/w/" + idIconOWM + ".png";
    }


    /**
     * Points to COMMONS/<sound>.m4a under the root of the default Firebase Storage bucket; nothing
     * is downloaded here.
     */
    public static StorageReference getSoundReference(String sound) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        return storageRef.child("COMMONS").child(sound + ".m4a");
    }


    public static boolean isOldWeatherNow(final MainActivity activity) {
        // If the system clock moved back since the last sync, elapsed is negative and the data
        // counts as fresh.
        long elapsed = System.currentTimeMillis() - Preferences.getLastSyncWeatherNowTimeInMillis(activity);
        // mai vechi de 15 minute
        return elapsed > 15 * 60 * 1000L;
    }


    /**
     * Inregistreaza evenimentul in Firebase Analytics, cu o pereche <KEY, VALUE> in parametri.
     */

    public static void logEventToFirebase(Context context, String event, String value) {
        // The event name also serves as the parameter key. For example, ("share", "x") logs
        // "Sunshine_share" with the parameter share = x.
        Bundle bundle = new Bundle();
        bundle.putString(event, value);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(
                "Sunshine_" + event,
                bundle);
    }


}
