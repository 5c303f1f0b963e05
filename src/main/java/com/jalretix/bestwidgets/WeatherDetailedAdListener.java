/*
 * Shows the detailed weather activity's adView when an ad loads and sets it to GONE, so it takes
 * no space, when loading fails; the error code is not used.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Handles ad events
 */
class WeatherDetailedAdListener extends AdListener {

    final private ActivityWeatherDetailed activity;

    WeatherDetailedAdListener(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adView.setVisibility(View.GONE);
    }
}
