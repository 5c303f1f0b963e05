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
        if (weather.reloadEnabled) {
            if (weather.loadingDialog != null) {
                weather.loadingDialog.dismiss();
            }

            weather.resetWeatherState();
            weather.loadWeatherData();
            weather.refreshDisplay();
            weather.swipeRefresh.setRefreshing(false);
        }
    }
}
