package com.jalretix.bestwidgets;

import android.view.View;

class InfoPanelListener7 implements View.OnClickListener {

    final ActivityInfo info;

    InfoPanelListener7(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        info.openYouTubeVideo(info.videoUrlFour);
    }
}
