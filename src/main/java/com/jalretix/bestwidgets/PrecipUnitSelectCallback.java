/*
 * Stores the picked precipitation unit index on the config screen and shows its label, read from
 * the same array the picker listed.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class PrecipUnitSelectCallback implements MaterialDialog.ListCallbackSingleChoice {
    final PrecipUnitPickerClickListener parent;

    PrecipUnitSelectCallback(PrecipUnitPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        parent.config.precUnit = which;
        // which indexes that array directly, so item 2 in the list shows element 2 of prec_units.
        parent.config.precUnitText.setText(parent.config.getResources().getStringArray(R.array.prec_units)[parent.config.precUnit]);

        parent.config.materialDialog.dismiss();

        return true;
    }
}
