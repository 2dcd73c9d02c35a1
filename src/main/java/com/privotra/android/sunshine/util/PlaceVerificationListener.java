/*
 * Checks the result of a Google Places lookup against the coordinates stored for OpenWeatherMap
 * and reports problems to the user. The listener is handed to the Places task, so onComplete runs
 * once the lookup finishes, using the context and view captured at construction. A failed task, an
 * empty result or a position mismatch each set one message, and a non-null message is shown in a
 * Snackbar that stays until dismissed.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.privotra.android.sunshine.data.Preferences;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final  class PlaceVerificationListener implements OnCompleteListener<PlaceBufferResponse> {
  final  Context context;
    final  View view;

    PlaceVerificationListener(Context context, View view) {
        this.context=context;
        this.view=view;
    }

    @Override
    public void onComplete(@NonNull Task<PlaceBufferResponse> task) {
        // Stays null when the place is found and its coordinates agree, so no Snackbar is shown.
        String errorMessage = null;
        if (task.isSuccessful()) {
            PlaceBufferResponse places = task.getResult();
            if (places.getCount() > 0) {
                final Place myPlace = places.get(0);
                LogUtils.LOGD(Utils.TAG, "Place found: " + myPlace.getName());
                double[] c = Preferences.getLocationCoordinatesOWM(context);
                // Latitude is compared with c[0] and longitude with c[1], and either differing by
                // more than 0.2 degrees is a mismatch; for example, stored 44.43 against a Places
                // latitude of 44.70 gives 0.27, which triggers the message.
                if (Math.abs(c[0] - myPlace.getLatLng().latitude) > 0.2f ||
                        Math.abs(c[1] - myPlace.getLatLng().longitude) > 0.2f) {
                    LogUtils.LOGD(Utils.TAG, "Place coord map Google : " + myPlace.getLatLng());
                    LogUtils.LOGD(Utils.TAG, "Place coord OWM: " + c[0]);
                    errorMessage = "Coordonatele geografice nu se potrivesc!\nVerifica PlaceID_Google si PlaceID_OWM";
                }
            } else {
                errorMessage = "Detalii despre locatie nu au fost gasite in Google Maps. Verifica ID-ul City.PLACE_ID_MAPS_GOOGLE";
            }
            // Releases the Places buffer after its first element has been read; this is only
            // reached when the task succeeded.
            places.release();
        } else {
            Log.e(Utils.TAG, "Place not found.");
            errorMessage = "Locul nu a fost gasit! Verifica PlaceID Google.";
        }
        if (errorMessage != null) {
            Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
