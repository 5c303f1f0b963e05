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
        //size weatherLayout to the height of the swipe refresh layout
        weather.weatherLayoutParams = (LinearLayout.LayoutParams) weather.weatherLayout.getLayoutParams();
        weather.weatherLayoutParams.height = weather.swipeRefresh.getHeight();
        weather.weatherLayout.setLayoutParams(weather.weatherLayoutParams);

        if (!weather.scrolledToTop) {
            weather.scrollView.smoothScrollTo(0, 0);
            weather.scrolledToTop = true;
        }
    }
}
