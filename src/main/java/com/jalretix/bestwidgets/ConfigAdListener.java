package com.jalretix.bestwidgets;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class ConfigAdListener extends AdListener {
    final ActivityWeatherConfig config;

    ConfigAdListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    @Override
    public void onAdLoaded() {
        config.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        config.adView.setVisibility(View.GONE);
    }
}
