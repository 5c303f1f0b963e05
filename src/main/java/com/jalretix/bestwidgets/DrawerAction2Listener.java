package com.jalretix.bestwidgets;

import android.view.View;

class DrawerAction2Listener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerAction2Listener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingLocation = 2;
        weather.drawerLayout.closeDrawers();
    }
}
