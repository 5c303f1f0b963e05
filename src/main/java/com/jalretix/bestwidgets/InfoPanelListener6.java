package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener6 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener6(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlThree);
    }
}
