/*
 * Switches the weather screen to the location whose id is stored in the tapped drawer item's tag,
 * then reloads the data and closes the drawer.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class LocationSelectClickListener implements View.OnClickListener {
    final ActivityWeather weather;

    LocationSelectClickListener(ActivityWeather weather) {
        this.weather = weather;
    }

    public void onClick(View view) {
        // Any exception ends the handler quietly; steps already run are not undone.
        try {
            if (weather.locations == null) {
                return;
            }

            Integer newId = (Integer) view.getTag();

            //do nothing if user taps their current location
            if (newId == null || newId.intValue() == weather.locationId) {
                return;
            }

            // The intent extra is updated too, so anything reading LOCATION from the intent later
            // sees the new id.
            weather.locationId = newId;
            if (weather.getIntent() != null) {
                weather.getIntent().putExtra("LOCATION", weather.locationId);
            }

            weather.resetWeatherState();
            weather.loadWeatherData();
            weather.refreshDisplay();
            weather.drawerLayout.closeDrawers();
        } catch (Exception e) {

        }
    }
}
