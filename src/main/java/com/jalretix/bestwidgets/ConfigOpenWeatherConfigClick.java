/*
 * Opens ActivityWeatherConfig for a result under request code 3, so the config activity can match
 * the RESULT_OK that WeatherConfigSaveTask sets on closing.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

/**
 * Opens the weather settings when clicked
 */
class ConfigOpenWeatherConfigClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigOpenWeatherConfigClick(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ActivityWeatherConfig.class);
        activity.startActivityForResult(intent, 3);
    }
}
