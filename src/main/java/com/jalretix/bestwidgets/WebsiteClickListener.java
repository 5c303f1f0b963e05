/*
 * Opens a fixed website address through the about screen's openUrl when the link is tapped.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WebsiteClickListener implements View.OnClickListener {
    final ActivityAbout activity;

    WebsiteClickListener(ActivityAbout activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.openUrl("http://www.widgetstudio.example");
    }
}
