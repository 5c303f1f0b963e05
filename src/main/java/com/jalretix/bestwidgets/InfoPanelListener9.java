package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener9 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener9(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlSix);
    }
}
