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
        info.layoutParams.height = info.swipeContainer.getHeight();
        info.basicInfoView.setLayoutParams(info.layoutParams);
    }
}
