package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener10 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener10(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlSeven);
    }
}
