/*
 * On each click, calls swapViews with the primary and secondary update frequency layouts and
 * false; the clicked view is not read.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WeatherConfigUpdateFreqClick implements View.OnClickListener {
    final ActivityWeatherConfig config;

    WeatherConfigUpdateFreqClick(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        config.swapViews(config.updateFreqLayout, config.updateFreqSecondaryLayout, false);
    }
}
