/*
 * Click listener that passes a single constant address to the owning about screen's openUrl,
 * leaving how the page opens to that activity; the clicked view is ignored.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the dialogs library button is clicked
 */
class AboutMaterialDialogsClick implements View.OnClickListener {

    final private ActivityAbout activity;

    AboutMaterialDialogsClick(ActivityAbout instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.openUrl("https://github.com/afollestad/material-dialogs");
    }

}
