package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener1 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener1(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlEight);
    }
}
