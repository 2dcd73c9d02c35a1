/*
 * Stand-in for Google Play services' Places API, which no registry here serves.
 */
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {

    /**
     * The context is ignored here.
     */
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
