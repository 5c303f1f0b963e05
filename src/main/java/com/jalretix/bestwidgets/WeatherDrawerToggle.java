/*
 * Drawer toggle that refreshes the options menu on every open and close and, after closing, runs
 * the action the weather screen queued in pendingDrawerAction.
 */
package com.jalretix.bestwidgets;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class WeatherDrawerToggle extends ActionBarDrawerToggle {
    final ActivityWeather weather;

    WeatherDrawerToggle(ActivityWeather weather, Activity activity, DrawerLayout layout, int openDescRes, int closeDescRes) {
        super(activity, layout, openDescRes, closeDescRes);
        this.weather = weather;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Invalidating rebuilds the menu so it can reflect whether the drawer is open.
        weather.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        weather.invalidateOptionsMenu();

        if (weather.pendingDrawerAction != 0) {
            // 1 opens the location picker with request code 1, 2 refreshes, 3 shows the style
            // picker, and 4 opens settings with request code 2; other values do nothing.
            switch (weather.pendingDrawerAction) {
                case (1):
                    Intent locationPicker = new Intent(weather, ActivityLocations.class);
                    weather.startActivityForResult(locationPicker, 1);
                    break;
                case (2):
                    weather.onRefresh();
                    break;
                case (3):
                    weather.showStylePicker();
                    break;
                case (4):
                    Intent intent = new Intent(weather, ActivityWeatherConfig.class);
                    weather.startActivityForResult(intent, 2);
                    break;
            }

            // Cleared after running so the next close does not repeat the action; unknown values
            // are cleared too.
            weather.pendingDrawerAction = 0;
        }
    }
}
