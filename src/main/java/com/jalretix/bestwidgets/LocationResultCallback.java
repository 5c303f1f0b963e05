/*
 * Receives a device location found for LoadSettingsTask and resolves it to a city through
 * widgetHelper. It stores the locality, and the country code when one is present, in the shared
 * config, then queues work for UpdateService.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.JobIntentService;

import com.jalretix.bestwidgets.utils.LocationCallback;
import com.jalretix.bestwidgets.utils.LocationInfo;

class LocationResultCallback extends LocationCallback {
	
	final LoadSettingsTask task;
	
	LocationResultCallback(LoadSettingsTask task) {
		this.task = task;
	}
	
	@Override
	public void onLocationFound(Location location) {
		LocationInfo locationInfo = task.config.widgetHelper.resolveCityLocation(location, task.config);				
		if (locationInfo != null) {
			task.config.city = locationInfo.locality;	
			if (locationInfo.countryCode != null)
				task.config.country = locationInfo.countryCode;
			
			Intent intent = new Intent(task.config, UpdateService.class);
			intent.setAction(UpdateService.class.getName());
			intent.putExtra("LOCATION_ID", 0);
			// JobIntentService expects the same job id on every enqueueWork call for a given
			// service class; the intent then runs on UpdateService's background queue.
			JobIntentService.enqueueWork(task.config.getApplicationContext(), UpdateService.class, 1000, intent);
		}			
	}
	
}
