package com.jalretix.bestwidgets;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class WeatherLayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityWeather weather;

    WeatherLayoutHeightListener(ActivityWeather weather) {
        this.weather = weather;
    }

    @Override
    public void onGlobalLayout() {
        //size currentBasicInfo to the height of the swipe refresh layout
        weather.layoutParams = (LinearLayout.LayoutParams) weather.currentBasicInfo.getLayoutParams();
        // setting the same height again would request another layout pass, and so on without end
        if (weather.layoutParams.height != weather.swipeContainer.getHeight()) {
            weather.layoutParams.height = weather.swipeContainer.getHeight();
            weather.currentBasicInfo.setLayoutParams(weather.layoutParams);
        }

        if (!weather.scrolledToTop) {
            weather.weatherContent.smoothScrollTo(0, 0);
            weather.scrolledToTop = true;
        }
    }
}
