/*
 * Background task that resolves the given location to a city through a new WidgetHelper, then runs
 * the service's update. A null, empty or null-element argument skips resolving, but performUpdate
 * still runs either way.
 */
package com.jalretix.bestwidgets;

import android.location.Location;
import android.os.AsyncTask;

import com.jalretix.bestwidgets.utils.WidgetHelper;

/**
 * Updates weather for the current location
 */
class UpdateServiceLocationTask extends AsyncTask<Location, Void, Void> {

    final private UpdateService service;

    UpdateServiceLocationTask(UpdateService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Location... params) {
        if (params != null && params.length > 0 && params[0] != null) {
            WidgetHelper helper = new WidgetHelper();
            helper.resolveCityLocation(params[0], service);
        }

        service.performUpdate();

        return null;
    }

}
