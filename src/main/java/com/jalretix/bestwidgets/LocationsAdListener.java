/*
 * Shows the locations screen's ad view when an ad loads, and sets it to GONE when loading fails so
 * the empty view takes no layout space.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class LocationsAdListener extends com.google.android.gms.ads.AdListener {
    final ActivityLocations locations;

    LocationsAdListener(ActivityLocations locations) {
        this.locations = locations;
    }

    @Override
    public void onAdLoaded() {
        locations.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        locations.adView.setVisibility(View.GONE);
    }
}
