/*
 * Makes a click on its view act like the back button on the locations screen, through
 * onBackPressed.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class LocationsBackListener implements View.OnClickListener {

    final ActivityLocations locations;

    LocationsBackListener(ActivityLocations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(View v) {
        locations.onBackPressed();
    }
}
