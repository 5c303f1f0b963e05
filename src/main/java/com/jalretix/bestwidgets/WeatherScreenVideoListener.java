/*
 * Passes videoUrlTen to the info activity's openYouTubeVideo on each click; the clicked view is
 * not read.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WeatherScreenVideoListener implements View.OnClickListener {

    final ActivityInfo info;

    WeatherScreenVideoListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlTen);
    }
}
