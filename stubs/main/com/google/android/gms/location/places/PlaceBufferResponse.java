/*
 * Stand-in for Google Play services' Places PlaceBufferResponse, which no registry here serves.
 */
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceBufferResponse {

    private List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    public void release() {
        places = null;
    }
}
