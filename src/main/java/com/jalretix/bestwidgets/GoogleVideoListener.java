/*
 * Passes videoUrlTwo to the info activity's openYouTubeVideo on each click; the clicked view
 * itself is not read.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class GoogleVideoListener implements View.OnClickListener {

    final ActivityInfo info;

    GoogleVideoListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlTwo);
    }
}
