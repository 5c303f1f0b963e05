/*
 * Opens the activity's first video link through ActivityInfo.openYouTubeVideo when the view is
 * clicked.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class Android23VideoListener implements View.OnClickListener {

    final ActivityInfo info;

    Android23VideoListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlOne);
    }
}
