/*
 * Reloads the location list through the activity's loadLocations when its view is clicked.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class LocationsRefreshListener implements View.OnClickListener {

    final ActivityLocations locations;

    LocationsRefreshListener(ActivityLocations locations) {
        this.locations = locations;
    }

    @Override
    public void onClick(View v) {
        locations.loadLocations();
    }
}
