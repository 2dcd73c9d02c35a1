/*
 * Shows the main layout, then starts the syncs in order: SyncUtils.initialize first, an immediate
 * sync only when Utils.isOldWeatherNow answers true, then the place-details sync, and last
 * Utils.verifyCoordMatch against the root view.
 */
package com.privotra.android.sunshine;

import android.app.Activity;
import android.os.Bundle;

import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.util.Utils;

/**
 * The launcher: sets the syncs going and checks the place.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or main_root is not found.
        setContentView(R.layout.activity_main);

        SyncUtils.initialize(this);
        if (Utils.isOldWeatherNow(this)) {
            SyncUtils.startImmediateSyncNow(this);
        }
        SyncUtils.syncPlaceDetailsGmaps(this);
        Utils.verifyCoordMatch(this, findViewById(R.id.main_root));
    }
}
