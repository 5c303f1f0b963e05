/*
 * Turns a found location into city and country on the config activity, then queues a widget
 * update. When resolveCityLocation returns null nothing changes and no update is queued. Otherwise
 * locality is assigned to city with no null check, and a job carrying LOCATION_ID 0 is sent to
 * UpdateService.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.JobIntentService;

import com.jalretix.bestwidgets.utils.LocationCallback;
import com.jalretix.bestwidgets.utils.LocationInfo;

/**
 * Called when the location has been acquired
 */
class ConfigLocationListener extends LocationCallback {

    final private ActivityConfig activity;

    ConfigLocationListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onLocationFound(Location location) {
        LocationInfo locationInfo = activity.widgetHelper.resolveCityLocation(
                location, activity);

        if (locationInfo != null) {
            activity.city = locationInfo.locality;

            // A null country code keeps the previous country.
            if (locationInfo.countryCode != null) {
                activity.country = locationInfo.countryCode;
            }

            Intent widgetUpdate = new Intent(activity, UpdateService.class);
            widgetUpdate.setAction(UpdateService.class.getName());
            widgetUpdate.putExtra("LOCATION_ID", 0);
            // JobIntentService expects the same job id, here 1000, for all work enqueued to one
            // service class.
            JobIntentService.enqueueWork(activity.getApplicationContext(),
                    UpdateService.class,
                    1000, widgetUpdate);
        }
    }
}
