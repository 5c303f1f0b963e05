package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Called when the commons io library button is clicked
 */
class AboutCommonsIoClick implements View.OnClickListener {

    final private ActivityAbout activity;

    AboutCommonsIoClick(ActivityAbout instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        // Opens the project page of the Commons IO library credited on this screen.
        activity.openUrl("http://commons.apache.org/proper/commons-io");
    }

}
