/*
 * Stores 1 in pendingDrawerAction and closes the weather activity's drawers; nothing else runs
 * here, so the action waits in that field.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class DrawerEditLocationsListener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerEditLocationsListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingDrawerAction = 1;
        weather.drawerLayout.closeDrawers();


    }
}
