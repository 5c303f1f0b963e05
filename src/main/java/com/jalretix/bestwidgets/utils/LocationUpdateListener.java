/*
 * Turns any provider update into the finder's delivery step, which picks a last known location
 * rather than the update it receives.
 */
package com.jalretix.bestwidgets.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered for each provider. Any update ends the search.
 */
class LocationUpdateListener implements LocationListener {
	final LocationFinder finder;
	
	LocationUpdateListener(LocationFinder finder) {
		this.finder = finder;
	}
	
	@Override
	public void onLocationChanged(Location location) {

		// The timeout is cancelled first. The finished check stops a second delivery when another
		// provider's update is already queued.
		finder.timeoutTimer.cancel();
		if (!finder.finished)
			finder.deliverBestLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onProviderDisabled(String provider) {	
	}
}
