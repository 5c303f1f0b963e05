/*
 * Shows the weather config screen's banner only after an ad has loaded, and sets it to GONE when
 * loading fails, so the empty banner takes no space.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class WeatherConfigAdListener extends AdListener {
    final ActivityWeatherConfig config;

    WeatherConfigAdListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    @Override
    public void onAdLoaded() {
        config.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        config.adView.setVisibility(View.GONE);
    }
}
