package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener2 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener2(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlNine);
    }
}
