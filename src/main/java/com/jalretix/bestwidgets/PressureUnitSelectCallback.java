/*
 * Handles a pressure unit pick: it saves the index, updates the label and closes the dialog the
 * picker stored.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class PressureUnitSelectCallback implements MaterialDialog.ListCallbackSingleChoice {
    final PressureUnitPickerClickListener parent;

    PressureUnitSelectCallback(PressureUnitPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        parent.config.pressureUnit = which;
        // The label comes from the same pressure_units array, so index and text stay in step.
        parent.config.pressureUnitText.setText(parent.config.getResources().getStringArray(R.array.pressure_units)[parent.config.pressureUnit]);

        parent.config.materialDialog.dismiss();

        // Returning true lets the dialog accept the new selection.
        return true;
    }
}
