package com.privotra.android.sunshine.util;

import android.content.Context;
import android.net.Uri;

import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * Builds the URLs of OpenWeatherMap and of Google's place services, and fetches their answers.
 * The base addresses are settings (Preferences) that default to the real services.
 */
public final class NetworkUtils {

    /**
     * OpenWeatherMap's id of the app's city, Los Angeles: the place that SyncUtils names.
     */
    private static final String CITY_ID_OWM = "5368361";
    /**
     * The number of days asked of the daily forecast (cnt).
     */
    private static final String FORECAST_DAYS = "14";
    private static final String PHOTO_MAX_WIDTH = "800";

    /**
     * units=metric is always sent, so temperatures arrive in Celsius whatever the units setting.
     */
    public static URL getUrlForNow_ID(Context context) {
        return buildUrl(Preferences.getOwmBaseUrl(context), "data/2.5/weather",
                "id", CITY_ID_OWM, "units", "metric", "appid", context.getString(R.string.owm_api_key));
    }

    public static URL getUrl_ID_forecast_14(Context context) {
        return buildUrl(Preferences.getOwmBaseUrl(context), "data/2.5/forecast/daily",
                "id", CITY_ID_OWM, "cnt", FORECAST_DAYS, "units", "metric",
                "appid", context.getString(R.string.owm_api_key));
    }

    public static URL getUrlForRefsPlacePhotosGmaps(Context context, String placeId) {
        return buildUrl(Preferences.getGmapsBaseUrl(context), "maps/api/place/details/json",
                "placeid", placeId, "key", context.getString(R.string.gmaps_api_key));
    }

    public static URL buildPhotoGmapUrl(String reference, Context context) {
        return buildUrl(Preferences.getGmapsBaseUrl(context), "maps/api/place/photo",
                "maxwidth", PHOTO_MAX_WIDTH, "photoreference", reference,
                "key", context.getString(R.string.gmaps_api_key));
    }

    /**
     * @param query names and values, in turn
     * @return the URL, or null when the base address is not one
     */
    private static URL buildUrl(String base, String path, String... query) {
        Uri.Builder builder = Uri.parse(base).buildUpon().appendEncodedPath(path);
        // query must have an even length; an odd one throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < query.length; i += 2) {
            // appendQueryParameter encodes each value, so place IDs and photo references need no
            // escaping.
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        try {
            // Thrown, for example, for a base whose scheme java.net.URL does not know; callers
            // then get null.
            return new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the whole answer, or null when it is empty
     * @throws IOException for a failed connection or an HTTP error status
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        // openConnection does not connect. getInputStream sends the request and throws IOException
        // for HTTP statuses of 400 and above.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = urlConnection.getInputStream();
            // The \A delimiter (start of input) makes next() return the whole body as one token;
            // hasNext() is false only for an empty body.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            // Runs even when reading throws, so the connection is always released.
            urlConnection.disconnect();
        }
    }
}
