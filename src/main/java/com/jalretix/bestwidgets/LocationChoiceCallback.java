/*
 * Handles the two buttons of the saved-location dialog that LocationClickListener opens. Positive
 * makes the tapped location the activity's selection and finishes with a result. Negative swaps
 * the dialog for a removal confirmation that RemoveLocationCallback handles. Both buttons read and
 * write the ActivityLocations reached through the listener, including its shared dialog field.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.jalretix.bestwidgets.utils.SavedLocation;

class LocationChoiceCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {
    final LocationClickListener listener;
    final int locationId;
    final SavedLocation location;

    LocationChoiceCallback(LocationClickListener locationClickListener, int i, SavedLocation savedLocation) {
        listener = locationClickListener;
        locationId = i;
        location = savedLocation;
    }


    @Override
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        // The choice dialog is replaced rather than stacked, and the new one is stored in the same
        // field so RemoveLocationCallback can dismiss it.
        listener.locations.dialog.dismiss();
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(listener.locations);
        builder.title(listener.locations.getString(R.string.location));
        builder.content(listener.locations.getString(R.string.location_remove));
        builder.positiveText(listener.locations.getString(R.string.dialog_OK));
        builder.negativeText(listener.locations.getString(R.string.dialog_c));
        builder.callback(new RemoveLocationCallback(this));
        listener.locations.dialog = builder.build();
        listener.locations.dialog.show();
    }

    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        listener.locations.locationId = locationId;
        // Name, country and time zone are copied only in config mode; otherwise only the id
        // changes.
        if (listener.locations.configMode) {
            listener.locations.city = location.getName();
            listener.locations.country = location.getCountryCode();
            listener.locations.timeZone = location.getTimeZoneName();
        }
        // Only the default location (id 0) gets an immediate weather refresh here, and only when
        // location access is on; job id 1000 is the same one SearchResultClickListener uses for
        // this service.
        if (listener.locations.locationId == 0 && listener.locations.isLocationEnabled()) {
            Intent intent = new Intent(listener.locations, UpdateService.class);
            intent.setAction(UpdateService.class.getName());
            intent.putExtra("LOCATION_ID", listener.locations.locationId);
            JobIntentService.enqueueWork(listener.locations.getApplicationContext(), UpdateService.class, 1000, intent);
        }
        listener.locations.dialog.dismiss();
        listener.locations.finishWithResult();
    }
}
