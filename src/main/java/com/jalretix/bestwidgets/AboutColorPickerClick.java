/*
 * Forwards each click to ActivityAbout.openUrl with one constant address, so opening the page is
 * left to that activity; the clicked view goes unused.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the color picker button is clicked
 */
class AboutColorPickerClick implements View.OnClickListener {

    final private ActivityAbout activity;

    AboutColorPickerClick(ActivityAbout instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.openUrl("https://github.com/chiralcode/Android-Color-Picker");
    }

}
