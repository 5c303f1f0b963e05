/*
 * Click handler that closes the detailed panel by calling openDetailed with false on the weather
 * screen.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class CollapsePanelClickListener implements View.OnClickListener {
    final ActivityWeather weather;

    CollapsePanelClickListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.openDetailed(false);
    }
}
