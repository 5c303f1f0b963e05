package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener3 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener3(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlTen);
    }
}
