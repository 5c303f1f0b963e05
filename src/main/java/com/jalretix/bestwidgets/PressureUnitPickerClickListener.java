/*
 * Opens a single-choice dialog listing the pressure units from resources, preselecting
 * config.pressureUnit, and wires its selection to a callback that holds this listener.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class PressureUnitPickerClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    PressureUnitPickerClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(config);
        builder.title(R.string.conf_pressure_unit);
        builder.items(config.getResources().getStringArray(R.array.pressure_units));
        builder.itemsCallbackSingleChoice(config.pressureUnit, new PressureUnitSelectCallback(this));

        // Stored so the selection callback, which reaches config through this listener, can close
        // the dialog.
        config.materialDialog = builder.show();
    }
}
