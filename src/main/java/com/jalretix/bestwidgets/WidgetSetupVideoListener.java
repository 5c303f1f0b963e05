/*
 * Passes videoUrlEight to the info activity's openYouTubeVideo on each click; the clicked view is
 * not read.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WidgetSetupVideoListener implements View.OnClickListener {

    final ActivityInfo info;

    WidgetSetupVideoListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlEight);
    }
}
