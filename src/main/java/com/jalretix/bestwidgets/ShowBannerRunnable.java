package com.jalretix.bestwidgets;

import android.view.View;

class ShowBannerRunnable implements Runnable {
    final ActivityWeather weather;

    ShowBannerRunnable(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void run() {
        weather.snowScrollThird.setVisibility(View.VISIBLE);
        weather.snowScrollThird.startAnimation(weather.snowAnimation);
    }
}
