package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener4 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener4(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlOne);
    }
}
