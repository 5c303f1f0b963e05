/*
 * Click handler that opens the detailed panel by calling openDetailed with true on the weather
 * screen.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class ExpandPanelClickListener implements View.OnClickListener {
    final ActivityWeather weather;

    ExpandPanelClickListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.openDetailed(true);
    }
}
