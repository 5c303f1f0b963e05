/*
 * Confirms or cancels a weather style change: on confirm the pending style becomes current, is
 * saved, and the screen is rebuilt for it.
 */
package com.jalretix.bestwidgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

class StyleConfirmDialogCallback extends MaterialDialog.ButtonCallback {
    final ActivityWeather weather;

    StyleConfirmDialogCallback(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        weather.weatherStyle = weather.pendingStyle;

        // getPreferences gives the activity's own private preferences file, not the default shared
        // one.
        SharedPreferences.Editor editor = weather.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("weather_style", weather.weatherStyle);
        editor.apply();

        weather.activeDialog.dismiss();

        // Views are rebound for the new style before data is loaded and displayed into them.
        weather.bindViewsForStyle(weather.weatherStyle);
        weather.resetWeatherState();
        weather.loadWeatherData();
        weather.refreshDisplay();

    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        weather.activeDialog.dismiss();
    }
}
