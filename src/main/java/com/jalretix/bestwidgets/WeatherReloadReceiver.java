/*
 * Broadcast receiver that, while the weather screen is started, closes any progress dialog,
 * reloads the weather data, redraws and stops the swipe refresh spinner.
 */
package com.jalretix.bestwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WeatherReloadReceiver extends BroadcastReceiver {
    final ActivityWeather weather;

    WeatherReloadReceiver(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving while started is false are dropped, not queued.
        if (weather.started) {
            if (weather.progressDialog != null) {
                weather.progressDialog.dismiss();
            }

            weather.resetWeatherState();
            weather.loadWeatherData();
            weather.refreshDisplay();
            weather.swipeContainer.setRefreshing(false);
        }
    }
}
