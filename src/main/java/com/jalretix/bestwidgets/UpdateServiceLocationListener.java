package com.jalretix.bestwidgets;

import android.location.Location;

import com.jalretix.bestwidgets.utils.LocationCallback;

/**
 * Called when a device's location has been acquired
 */
class UpdateServiceLocationListener extends LocationCallback {

    final private UpdateService service;

    UpdateServiceLocationListener(UpdateService service) {
        this.service = service;
    }

    /**
     * Starts a new task for each fix, keeping the city lookup and update off the calling thread.
     */
    @Override
    public void onLocationFound(Location location) {
        // Update service using current location
        new UpdateServiceLocationTask(service).execute(location);
    }
}
