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
    public void a() {
        //show the banner at its wrapped height
        weather.adBanner.setVisibility(View.VISIBLE);
        weather.adBanner.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        weather.adBanner.setVisibility(View.GONE);
    }
}
