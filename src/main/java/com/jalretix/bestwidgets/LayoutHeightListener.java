package com.jalretix.bestwidgets;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityInfo info;

    LayoutHeightListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onGlobalLayout() {
        info.layoutParams = (LinearLayout.LayoutParams) info.basicInfoView.getLayoutParams();
        // Setting the same height again would request another layout pass, and so on for ever.
        if (info.layoutParams.height != info.swipeContainer.getHeight()) {
            info.layoutParams.height = info.swipeContainer.getHeight();
            info.basicInfoView.setLayoutParams(info.layoutParams);
        }
    }
}
