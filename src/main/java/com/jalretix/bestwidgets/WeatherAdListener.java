/*
 * Shows the banner ad once it loads and removes it from layout when loading fails.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

class WeatherAdListener extends AdListener {
    final ActivityWeather weather;

    WeatherAdListener(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void onAdLoaded() {
        //show the banner at its wrapped height
        weather.adView.setVisibility(View.VISIBLE);
        weather.adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE frees the banner's space when no ad is shown.
        weather.adView.setVisibility(View.GONE);
    }
}
