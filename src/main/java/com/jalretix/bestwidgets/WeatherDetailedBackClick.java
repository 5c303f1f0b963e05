/*
 * Click listener that routes the on-screen back button through the activity's onBackPressed, so it
 * behaves the same as the system back key.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the back button is clicked
 */
class WeatherDetailedBackClick implements View.OnClickListener {

    final private ActivityWeatherDetailed activity;

    WeatherDetailedBackClick(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
