/*
 * Applies a picked temperature unit: the index goes into tempUnit, the matching temp_units label
 * into tempUnitText, then the picker's dialog is closed.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class TempUnitSelectCallback implements MaterialDialog.ListCallbackSingleChoice {
    final TempUnitPickerClickListener parent;

    TempUnitSelectCallback(TempUnitPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        parent.config.tempUnit = which;
        parent.config.tempUnitText.setText(parent.config.getResources().getStringArray(R.array.temp_units)[parent.config.tempUnit]);

        parent.config.materialDialog.dismiss();

        // Returning true lets the dialog accept the pick.
        return true;
    }
}
