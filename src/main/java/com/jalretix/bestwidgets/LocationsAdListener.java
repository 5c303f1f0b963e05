package com.jalretix.bestwidgets;

import android.view.View;

class LocationsAdListener extends com.google.android.gms.ads.AdListener {
    final ActivityLocations locations;

    LocationsAdListener(ActivityLocations locations) {
        this.locations = locations;
    }

    @Override
    public void a() {
        locations.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int errorCode) {
        locations.adView.setVisibility(View.GONE);
    }
}
