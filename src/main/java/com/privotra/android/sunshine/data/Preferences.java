/*
 * Reads and writes the app's settings and the values that the syncs keep, all through the default
 * SharedPreferences of the given context. Settings come back with defaults when unset, so callers
 * never see a missing units choice, notification flag or base address. Sync times, photo
 * references, city coordinates and the last notification time are written with apply and read back
 * by the matching getter, each pair sharing one private key.
 */
package com.privotra.android.sunshine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and the values that the syncs save, in the default SharedPreferences.
 */
public final class Preferences {

    public static final String PREF_UNITS = "units";
    public static final String PREF_NOTIFICATIONS = "enable_notifications";
    /**
     * Base addresses of OpenWeatherMap and of Google's Maps web services.
     */
    public static final String PREF_OWM_URL = "owm_url";
    public static final String PREF_GMAPS_URL = "gmaps_url";
    private static final String PREF_LAST_SYNC_NOW = "last_sync_weather_now";
    private static final String PREF_PHOTOS_REFS = "photos_refs_gmap";
    private static final String PREF_LAST_SYNC_PHOTOS_REFS = "last_sync_photos_refs";
    private static final String PREF_COORD_LAT = "coord_lat_owm";
    private static final String PREF_COORD_LON = "coord_lon_owm";
    private static final String PREF_LAST_NOTIFICATION = "last_notification";

    /**
     * Each call fetches the default SharedPreferences afresh; no instance is kept in a field.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isMetric(Context context) {
        // An unset key counts as metric, and any stored value other than "metric" counts as not
        // metric.
        return "metric".equals(prefs(context).getString(PREF_UNITS, "metric"));
    }

    public static boolean areNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(PREF_NOTIFICATIONS, true);
    }

    public static String getOwmBaseUrl(Context context) {
        return prefs(context).getString(PREF_OWM_URL, "https://api.openweathermap.org");
    }

    public static String getGmapsBaseUrl(Context context) {
        return prefs(context).getString(PREF_GMAPS_URL, "https://maps.googleapis.com");
    }

    public static void saveLastSyncWeatherNowTime(Context context, long timeInMillis) {
        prefs(context).edit().putLong(PREF_LAST_SYNC_NOW, timeInMillis).apply();
    }

    public static long getLastSyncWeatherNowTimeInMillis(Context context) {
        // 0 means no current-weather sync has been saved yet.
        return prefs(context).getLong(PREF_LAST_SYNC_NOW, 0);
    }

    public static void savePhotosReferences(Context context, Set<String> refs) {
        prefs(context).edit().putStringSet(PREF_PHOTOS_REFS, refs).apply();
    }

    public static Set<String> getRefsPhotosGmap(Context context) {
        Set<String> refs = prefs(context).getStringSet(PREF_PHOTOS_REFS, null);
        // Copies the stored set, because Android forbids changing the instance that getStringSet
        // returns; null means no references were ever saved.
        return refs == null ? null : new HashSet<>(refs);
    }

    public static void saveLastSyncPhotoRefsTimeInMillis(Context context, long timeInMillis) {
        prefs(context).edit().putLong(PREF_LAST_SYNC_PHOTOS_REFS, timeInMillis).apply();
    }

    /**
     * The coordinates of the OpenWeatherMap city, saved by each forecast sync.
     */
    public static void saveLocationCoordinatesOWM(Context context, double lat, double lon) {
        // Kept as strings because SharedPreferences has no double type; String.valueOf and
        // Double.parseDouble give back the same value.
        prefs(context).edit()
                .putString(PREF_COORD_LAT, String.valueOf(lat))
                .putString(PREF_COORD_LON, String.valueOf(lon))
                .apply();
    }

    /**
     * @return {lat, lon}, {0, 0} before the first forecast sync
     */
    public static double[] getLocationCoordinatesOWM(Context context) {
        SharedPreferences sp = prefs(context);
        // With nothing saved, each "0" default parses to 0.0, giving {0.0, 0.0}.
        return new double[]{
                Double.parseDouble(sp.getString(PREF_COORD_LAT, "0")),
                Double.parseDouble(sp.getString(PREF_COORD_LON, "0"))};
    }

    public static void saveLastNotificationTime(Context context, long timeInMillis) {
        prefs(context).edit().putLong(PREF_LAST_NOTIFICATION, timeInMillis).apply();
    }

    public static long getEllapsedTimeSinceLastNotification(Context context) {
        // With no saved time the default 0 makes the result the current epoch time itself; a time
        // saved at 1,000 read at 61,000 gives 60,000.
        return System.currentTimeMillis() - prefs(context).getLong(PREF_LAST_NOTIFICATION, 0);
    }
}
