package com.jalretix.bestwidgets;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

class StyleConfirmDialogCallback extends MaterialDialog.ButtonCallback {
    final ActivityWeather weather;

    StyleConfirmDialogCallback(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void b(MaterialDialog dialog) {
        weather.weatherStyle = weather.pendingStyle;

        SharedPreferences.Editor editor = weather.getPreferences(0).edit();
        editor.putInt("weather_style", weather.weatherStyle);
        editor.apply();

        weather.confirmDialog.dismiss();

        weather.applyWeatherStyle(weather.weatherStyle);
        weather.loadWeatherData();
        weather.resetWeatherState();
        weather.refreshDisplay();

    }

    @Override
    public void c(MaterialDialog dialog) {
        weather.confirmDialog.dismiss();
    }
}
