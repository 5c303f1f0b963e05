/*
 * Makes the dialog's positive button act like a tap on the activity's confirm button, so both run
 * the same click handler.
 */
package com.jalretix.bestwidgets;

import com.afollestad.materialdialogs.MaterialDialog;

class ConfigDialogCallback extends MaterialDialog.ButtonCallback {

    final ActivityConfig activity;

    ConfigDialogCallback(ActivityConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        activity.confirmButton.performClick();
    }
}
