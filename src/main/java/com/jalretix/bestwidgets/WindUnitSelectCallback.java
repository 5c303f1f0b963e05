/*
 * Saves the picked wind unit index, shows its label from wind_units in windSpeedUnitText and
 * dismisses the picker's stored dialog.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class WindUnitSelectCallback implements MaterialDialog.ListCallbackSingleChoice {
    final WindUnitPickerClickListener parent;

    WindUnitSelectCallback(WindUnitPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        parent.config.windUnit = which;
        // Index and label come from the same array, so picking the first item stores 0 and shows
        // its first label.
        parent.config.windSpeedUnitText.setText(parent.config.getResources().getStringArray(R.array.wind_units)[parent.config.windUnit]);

        parent.config.materialDialog.dismiss();

        return true;
    }
}
