package com.jalretix.bestwidgets;

import android.view.View;

class ShowBannerRunnable implements Runnable {
    final ActivityWeather weather;

    ShowBannerRunnable(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void run() {
        weather.bannerView.setVisibility(View.VISIBLE);
        weather.bannerView.startAnimation(weather.bannerAnimation);
    }
}
