package com.privotra.android.sunshine.util;

import android.content.ContentValues;
import android.content.Context;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Parses the answers of OpenWeatherMap and of Google's place details. An error answer gives null,
 * so that the sync keeps what is stored.
 */
public final class JsonUtils {

    /**
     * OpenWeatherMap's "cod" is 200 (a number or a string) on success.
     */
    private static boolean isOwmError(JSONObject root) {
        // optInt also parses the string "200", and gives 0 for a non-numeric value, which counts
        // as an error. An answer without "cod" is not treated as an error.
        return root.has("cod") && root.optInt("cod") != 200;
    }

    /**
     * @return the WeatherEntryNow row of the current-weather answer
     */
    public static ContentValues getDataNow(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (isOwmError(root)) {
            return null;
        }
        // Only the first weather entry is used; an empty array throws JSONException.
        JSONObject weather = root.getJSONArray("weather").getJSONObject(0);
        ContentValues values = new ContentValues();
        values.put(WeatherEntryNow.COLUMN_WEATHER_ID, weather.getInt("id"));
        values.put(WeatherEntryNow.COLUMN_DESCRIPTION, weather.getString("description"));
        values.put(WeatherEntryNow.COLUMN_ICON, weather.getString("icon"));
        values.put(WeatherEntryNow.COLUMN_TEMP, root.getJSONObject("main").getDouble("temp"));
        return values;
    }

    /**
     * Saves the city's coordinates.
     *
     * @return one WeatherEntry row a day of the daily-forecast answer
     */
    public static ContentValues[] getData(Context context, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (isOwmError(root)) {
            return null;
        }
        // The coordinates are saved before the days are parsed, so they stay saved even when a
        // later day throws.
        JSONObject coord = root.getJSONObject("city").getJSONObject("coord");
        Preferences.saveLocationCoordinatesOWM(context, coord.getDouble("lat"), coord.getDouble("lon"));

        JSONArray days = root.getJSONArray("list");
        // One row per list entry, in the answer's order. An empty list gives an empty array, not
        // null.
        ContentValues[] values = new ContentValues[days.length()];
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONObject weather = day.getJSONArray("weather").getJSONObject(0);
            JSONObject temp = day.getJSONObject("temp");
            values[i] = new ContentValues();
            // dt is in seconds
            values[i].put(WeatherEntry.COLUMN_DATE, DateUtils.normalizeDate(day.getLong("dt") * 1000));
            values[i].put(WeatherEntry.COLUMN_WEATHER_ID, weather.getInt("id"));
            values[i].put(WeatherEntry.COLUMN_DESCRIPTION, weather.getString("description"));
            values[i].put(WeatherEntry.COLUMN_MAX_TEMP, temp.getDouble("max"));
            values[i].put(WeatherEntry.COLUMN_MIN_TEMP, temp.getDouble("min"));
        }
        return values;
    }

    /**
     * @return the photo references of the place-details answer, null when its status is not OK
     */
    public static HashSet<String> getRefsPhotosGmap(Context context, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Any status other than OK, including a missing one, gives null.
        if (!"OK".equals(root.optString("status"))) {
            return null;
        }
        HashSet<String> refs = new HashSet<>();
        JSONArray photos = root.getJSONObject("result").optJSONArray("photos");
        // A result without photos gives an empty set, not null, so callers can tell "no photos"
        // from a failed answer.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            refs.add(photos.getJSONObject(i).getString("photo_reference"));
        }
        return refs;
    }
}
