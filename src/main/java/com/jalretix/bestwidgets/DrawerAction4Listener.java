package com.jalretix.bestwidgets;

import android.view.View;

class DrawerAction4Listener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerAction4Listener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingLocation = 4;
        weather.drawerLayout.closeDrawers();
    }
}
