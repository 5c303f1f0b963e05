/*
 * Opens the web page of a library used by the app, through the about screen's openUrl, when its
 * link is tapped.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class LibraryLinkClickListener implements View.OnClickListener {
    final ActivityAbout activity;

    LibraryLinkClickListener(ActivityAbout activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String url = "https://github.com/ManuelPeinado/FadingActionBar";
        activity.openUrl(url);
    }
}
