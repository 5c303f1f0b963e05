/*
 * Opens the locations screen with the current location id, city and country plus a CONFIG flag.
 * Its result comes back to ActivityConfig under request code 2.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class LocationsClickListener implements View.OnClickListener {

	final ActivityConfig config;
	
	LocationsClickListener(ActivityConfig config) {
		this.config = config;
	}
    
    @Override
    public void onClick(View v) {
		final Intent locationsIntent = new Intent(config, ActivityLocations.class);
		locationsIntent.putExtra("LOCATION_ID", config.locationId);
		locationsIntent.putExtra("CITY", config.city);
		locationsIntent.putExtra("COUNTRY", config.country);
		locationsIntent.putExtra("CONFIG", true);
		config.startActivityForResult(locationsIntent, 2);
    }
}
