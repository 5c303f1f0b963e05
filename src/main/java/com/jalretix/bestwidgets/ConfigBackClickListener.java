package com.jalretix.bestwidgets;

import android.view.View;

class ConfigBackClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    ConfigBackClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        config.onBackPressed();
    }
}
