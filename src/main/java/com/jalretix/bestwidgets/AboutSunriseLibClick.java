/*
 * Forwards each click to ActivityAbout.openUrl with one fixed address, so the activity decides how
 * the page opens; the view argument goes unused.
 */
package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the sunrise lib button is clicked
 */
class AboutSunriseLibClick implements View.OnClickListener {

    final private ActivityAbout activity;

    AboutSunriseLibClick(ActivityAbout instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        activity.openUrl("https://github.com/mikereedell/sunrisesunsetlib-java");
    }

}
