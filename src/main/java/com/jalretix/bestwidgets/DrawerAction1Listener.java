package com.jalretix.bestwidgets;

import android.view.View;

class DrawerAction1Listener implements View.OnClickListener {
    final ActivityWeather weather;

    DrawerAction1Listener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View v) {
        weather.pendingLocation = 1;
        weather.drawerLayout.closeDrawers();


    }
}
