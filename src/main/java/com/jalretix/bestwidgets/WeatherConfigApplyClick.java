/*
 * Click listener that asks ActivityWeatherConfig to swap updateFreqLayout with
 * updateFreqSecondaryLayout, passing true as the third argument of swapViews; nothing is saved
 * here.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Swaps the update frequency layouts when clicked
 */
class WeatherConfigApplyClick implements View.OnClickListener {

    final private ActivityWeatherConfig activity;

    WeatherConfigApplyClick(ActivityWeatherConfig instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.swapViews(activity.updateFreqLayout, activity.updateFreqSecondaryLayout, true);
    }
}
