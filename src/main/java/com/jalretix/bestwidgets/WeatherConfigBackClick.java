/*
 * Makes the on-screen back view act like the system back key by calling onBackPressed on the
 * config activity.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WeatherConfigBackClick implements View.OnClickListener {
    final ActivityWeatherConfig config;

    WeatherConfigBackClick(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        config.onBackPressed();
    }
}
