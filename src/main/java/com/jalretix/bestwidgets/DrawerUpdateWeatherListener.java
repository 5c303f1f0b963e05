/*
 * Stores 2 in pendingDrawerAction and closes the weather activity's drawers; nothing else runs
 * here, so the action waits in that field.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class DrawerUpdateWeatherListener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerUpdateWeatherListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingDrawerAction = 2;
        weather.drawerLayout.closeDrawers();
    }
}
