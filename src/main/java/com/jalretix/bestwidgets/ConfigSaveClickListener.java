package com.jalretix.bestwidgets;

import android.view.View;

class ConfigSaveClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;

    ConfigSaveClickListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onClick(View v) {
        config.swapViews(config.updateFreqLayout, config.updateFreqSecondaryLayout, false);
    }
}
