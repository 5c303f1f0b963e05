/*
 * Confirms removal of a saved location chosen in LocationChoiceCallback. On confirm it deletes the
 * location and its forecast rows through the content resolver, then updates the activity's
 * in-memory list and selection. It then rebuilds the grid adapter and refreshes every widget.
 * Cancel only closes the dialog.
 */
package com.jalretix.bestwidgets;

import android.content.ContentUris;
import android.net.Uri;
import android.widget.Toast;

import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsAdapter;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SavedLocation;

import java.util.Iterator;

 class RemoveLocationCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {
    final LocationChoiceCallback choice;

    RemoveLocationCallback(LocationChoiceCallback locationChoiceCallback) {
        choice = locationChoiceCallback;
    }


    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        try {
            // Each row is addressed by appending the location id to its content URI, e.g. id 5
            // gives that URI with /5 appended.
            Uri uri = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, choice.locationId);
            choice.listener.locations.getContentResolver().delete(uri, null, null);
            // Its forecasts go with it
            choice.listener.locations.getContentResolver().delete(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, choice.locationId), null, null);
            choice.listener.locations.getContentResolver().delete(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, choice.locationId), null, null);
            Toast.makeText(choice.listener.locations, choice.listener.locations.getString(R.string.location_removed), Toast.LENGTH_SHORT).show();
            // While scanning for the removed entry, a default entry with a non-empty name becomes
            // the new selection if the removed location was the selected one; only entries up to
            // the removed one are examined, because the loop stops there.
            Iterator it = choice.listener.locations.locationList.iterator();
            while (it.hasNext()) {
                SavedLocation savedLocation = (SavedLocation) it.next();
                // Fall back to the default location when the selected one is removed
                if (choice.listener.locations.locationId == choice.locationId && savedLocation.getLocationId() == 0 && savedLocation.getName() != null && !savedLocation.getName().isEmpty()) {
                    choice.listener.locations.locationId = 0;
                    choice.listener.locations.city = savedLocation.getName();
                    choice.listener.locations.country = savedLocation.getCountryCode();
                    choice.listener.locations.timeZone = savedLocation.getTimeZoneName();
                }
                if (choice.locationId == savedLocation.getLocationId()) {
                    choice.listener.locations.locationList.remove(savedLocation);
                    // Leaving the loop right after remove keeps the iterator from being advanced
                    // over the modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            // A fresh adapter is built so the grid reflects both the shorter list and the possibly
            // changed selected id.
            choice.listener.locations.locationAdapter = new LocationsAdapter(choice.listener.locations, choice.listener.locations.locationList, choice.listener.locations.locationId,  choice.listener.locations.configMode);
            choice.listener.locations.locationGrid.setAdapter(choice.listener.locations.locationAdapter);
            TimeReceiver.updateAllWidgets(choice.listener.locations);
        } catch (Exception unused) {
        }
        // Any failure in the steps above is swallowed, and the dialog is still dismissed here.
        choice.listener.locations.dialog.dismiss();
    }

    @Override
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        choice.listener.locations.dialog.dismiss();
    }
}
