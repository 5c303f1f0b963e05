/*
 * Shows a single-choice dialog of precipitation units with the current choice preselected; the
 * chosen index is handled by the paired select callback.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class PrecipUnitPickerClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    PrecipUnitPickerClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(config);
        builder.title(R.string.conf_prec_unit);
        builder.items(config.getResources().getStringArray(R.array.prec_units));
        builder.itemsCallbackSingleChoice(config.precUnit, new PrecipUnitSelectCallback(this));

        // The shown dialog is kept on the config screen so the select callback can dismiss it.
        config.materialDialog = builder.show();
    }
}
