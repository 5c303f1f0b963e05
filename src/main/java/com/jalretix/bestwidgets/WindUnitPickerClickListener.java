/*
 * Opens a single-choice dialog of wind speed units, preselects config.windUnit and keeps the shown
 * dialog on config for the select callback to close.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class WindUnitPickerClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    WindUnitPickerClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(config);
        builder.title(R.string.conf_wind_unit);
        builder.items(config.getResources().getStringArray(R.array.wind_units));
        builder.itemsCallbackSingleChoice(config.windUnit, new WindUnitSelectCallback(this));

        // Replaces any dialog reference config held before.
        config.materialDialog = builder.show();
    }
}
