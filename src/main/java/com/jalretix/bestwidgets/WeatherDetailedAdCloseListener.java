/*
 * Ad listener that finishes the detailed weather activity once the ad is closed; its loaded
 * callback is overridden to do nothing.
 */
package com.jalretix.bestwidgets;

import com.google.android.gms.ads.AdListener;

/**
 * Finishes the activity when an ad event fires
 */
class WeatherDetailedAdCloseListener extends AdListener {

    final private ActivityWeatherDetailed activity;

    WeatherDetailedAdCloseListener(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {
        activity.finish();
    }
}
