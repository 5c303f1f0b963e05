/*
 * Handles the three buttons of a dialog about location access: positive opens the system location
 * settings, negative falls back to manual search, and neutral turns off automatic weather
 * location.
 */
package com.jalretix.bestwidgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class LocationsDialogCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {
    final ActivityLocations locations;

    LocationsDialogCallback(ActivityLocations activityLocations) {
        locations = activityLocations;
    }


    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        locations.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        locations.showSearch();
    }

    @Override
    public void onNeutral(com.afollestad.materialdialogs.MaterialDialog dialog) {
        // Turn off automatic location for the weather
        SharedPreferences.Editor editor = locations.getPreferences(Context.MODE_PRIVATE).edit();
        // The flag goes into the activity's own preferences file from getPreferences, and apply()
        // writes it asynchronously without blocking the UI thread.
        editor.putBoolean("weather_auto", false);
        editor.apply();
    }
}
