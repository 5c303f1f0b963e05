/*
 * Maps the Wi-Fi only check box to the integer flag wifiOnly, 1 when checked and 0 otherwise; this
 * listener just sets the field, which WeatherConfigSaveTask later writes as wifi_only_update.
 */
package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Called when the Wi-Fi only update check box is clicked
 */
class WeatherConfigWifiOnlyListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityWeatherConfig activity;

    WeatherConfigWifiOnlyListener(ActivityWeatherConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            activity.wifiOnly = 1;
        } else {
            activity.wifiOnly = 0;
        }
    }
}
