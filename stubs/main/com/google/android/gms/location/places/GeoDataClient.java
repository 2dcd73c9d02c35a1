/*
 * Stand-in for Google Play services' Places GeoDataClient, which no registry here serves. It
 * answers from the places that a run or a test has added; the places service is not rebuilt.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeoDataClient {

    /**
     * The service's status code for a place id that it does not know.
     */
    private static final int PLACE_NOT_FOUND = 9012;
    private static final Map<String, Place> PLACES = new ConcurrentHashMap<>();

    /**
     * Adds a place that getPlaceById answers with; only a run or a test calls it.
     */
    public static void addPlace(String placeId, Place place) {
        PLACES.put(placeId, place);
    }

    /**
     * @return a task with the places, failed when any id is unknown
     */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place place = PLACES.get(id);
            if (place == null) {
                return Tasks.forException(new ApiException(new Status(PLACE_NOT_FOUND, "NOT_FOUND")));
            }
            found.add(place);
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }
}
