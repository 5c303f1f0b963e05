/*
 * Click listener that hands one fixed web address to the about screen's openUrl, so opening the
 * page is left to that activity; the clicked view is ignored.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the charting library button is clicked
 */
class AboutChartLibraryClick implements View.OnClickListener {

    final private ActivityAbout activity;

    AboutChartLibraryClick(ActivityAbout instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.openUrl("https://github.com/PhilJay/MPAndroidChart");
    }

}
