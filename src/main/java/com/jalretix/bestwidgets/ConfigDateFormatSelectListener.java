/*
 * Single-choice callback for the date format dialog, reaching the activity through the
 * ConfigDateFormatClick that built it. On selection it stores the index and the shown label, marks
 * the format as changed, closes the dialog and rebuilds the preview.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Called when a date format is clicked
 */
class ConfigDateFormatSelectListener implements
        MaterialDialog.ListCallbackSingleChoice {

    private final ConfigDateFormatClick parent;

    ConfigDateFormatSelectListener(ConfigDateFormatClick instance) {
        parent = instance;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int which,
                               CharSequence text) {
        parent.activity.dateFormat = which;
        parent.activity.dateFormatText.setText(text);
        parent.activity.dateFormatSet = true;
        parent.activity.dateFormatDialog.dismiss();
        parent.activity.updatePreview();
        // Returning true tells the dialog the choice is accepted.
        return true;
    }

}
