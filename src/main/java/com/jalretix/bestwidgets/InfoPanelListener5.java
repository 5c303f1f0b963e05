package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener5 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener5(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlTwo);
    }
}
