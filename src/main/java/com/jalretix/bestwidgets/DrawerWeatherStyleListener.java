/*
 * Stores 3 in pendingDrawerAction and closes the weather activity's drawers; nothing else runs
 * here, so the action waits in that field.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class DrawerWeatherStyleListener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerWeatherStyleListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingDrawerAction = 3;
        weather.drawerLayout.closeDrawers();
    }
}
