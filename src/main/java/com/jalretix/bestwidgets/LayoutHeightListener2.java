package com.jalretix.bestwidgets;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class LayoutHeightListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityWeather weather;

    LayoutHeightListener2(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void onGlobalLayout() {
        //size currentBasicInfo to the height of the swipe refresh layout
        weather.adLayoutParams = (LinearLayout.LayoutParams) weather.currentBasicInfo.getLayoutParams();
        // setting the same height again would request another layout pass, and so on without end
        if (weather.adLayoutParams.height != weather.swipeContainer.getHeight()) {
            weather.adLayoutParams.height = weather.swipeContainer.getHeight();
            weather.currentBasicInfo.setLayoutParams(weather.adLayoutParams);
        }

        if (!weather.scrolledToTop) {
            weather.weatherContent.smoothScrollTo(0, 0);
            weather.scrolledToTop = true;
        }
    }
}
