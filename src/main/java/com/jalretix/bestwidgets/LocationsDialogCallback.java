package com.jalretix.bestwidgets;

import android.content.Intent;
import android.content.SharedPreferences;

class LocationsDialogCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {
    final ActivityLocations locations;

    LocationsDialogCallback(ActivityLocations activityLocations) {
        locations = activityLocations;
    }


    @Override
    public void b(com.afollestad.materialdialogs.MaterialDialog dialog) {
        locations.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void c(com.afollestad.materialdialogs.MaterialDialog dialog) {
        locations.onLocationSettingsDeclined();
    }

    @Override
    public void d(com.afollestad.materialdialogs.MaterialDialog dialog) {
        // Turn off automatic location for the weather
        SharedPreferences.Editor editor = locations.getPreferences(0).edit();
        editor.putBoolean("weather_auto", false);
        editor.apply();
    }
}
