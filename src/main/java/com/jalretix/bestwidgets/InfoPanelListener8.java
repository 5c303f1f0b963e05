package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener8 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener8(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlFive);
    }
}
