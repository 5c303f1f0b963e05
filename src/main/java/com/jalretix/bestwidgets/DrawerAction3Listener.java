package com.jalretix.bestwidgets;

import android.view.View;

class DrawerAction3Listener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerAction3Listener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingLocation = 3;
        weather.drawerLayout.closeDrawers();
    }
}
