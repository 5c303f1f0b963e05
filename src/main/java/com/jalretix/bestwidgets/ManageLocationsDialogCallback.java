/*
 * Dialog button callback whose positive button opens the location picker for a result with request
 * code 1, the same code the drawer's location action uses; other buttons keep the base behavior.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

class ManageLocationsDialogCallback extends MaterialDialog.ButtonCallback {
    final ActivityWeather weather;

    ManageLocationsDialogCallback(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        Intent locationPicker = new Intent(weather, ActivityLocations.class);
        weather.startActivityForResult(locationPicker, 1);
    }
}
