/*
 * Opens a single-choice dialog of temperature units with config.tempUnit preselected and stores
 * the dialog on the config screen.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class TempUnitPickerClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    TempUnitPickerClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(config);
        builder.title(R.string.conf_temp_unit);
        builder.items(config.getResources().getStringArray(R.array.temp_units));
        // The callback gets this listener, through which it reaches config and the stored dialog.
        builder.itemsCallbackSingleChoice(config.tempUnit, new TempUnitSelectCallback(this));

        config.materialDialog = builder.show();
    }
}
