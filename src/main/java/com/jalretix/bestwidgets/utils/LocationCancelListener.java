/*
 * When the user cancels the search dialog, this listener stops the finder's timeout and all three
 * provider listeners, then reports null to the finder's callback.
 */
package com.jalretix.bestwidgets.utils;

import android.content.DialogInterface;

class LocationCancelListener implements DialogInterface.OnCancelListener {
	final LocationFinder finder;

	LocationCancelListener(LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (finder.progressDialog != null)
			finder.progressDialog.dismiss();
		finder.timeoutTimer.cancel();
		// Any SecurityException is swallowed so that the null result below is still delivered.
		try {
			finder.locationManager.removeUpdates(finder.gpsListener);
			finder.locationManager.removeUpdates(finder.networkListener);
			finder.locationManager.removeUpdates(finder.passiveListener);
		} catch (SecurityException e) {}
		finder.callback.onLocationFound(null);
	}
}
