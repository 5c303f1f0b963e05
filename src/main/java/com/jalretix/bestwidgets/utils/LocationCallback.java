/*
 * Receives the result of a location search; null means nothing was found.
 */
package com.jalretix.bestwidgets.utils;

import android.location.Location;

public abstract class LocationCallback {
	public abstract void onLocationFound(Location location);
}
