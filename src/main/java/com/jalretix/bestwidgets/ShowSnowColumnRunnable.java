/*
 * When run, makes the third snow scroll view visible and then starts the shared snowAnimation on
 * it, so the animation plays on a shown view.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class ShowSnowColumnRunnable implements Runnable {
    final ActivityWeather weather;

    ShowSnowColumnRunnable(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void run() {
        weather.snowScrollThird.setVisibility(View.VISIBLE);
        weather.snowScrollThird.startAnimation(weather.snowAnimation);
    }
}
