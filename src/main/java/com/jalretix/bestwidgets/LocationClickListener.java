/*
 * Opens a dialog for a tapped saved location, with apply and remove buttons that
 * LocationChoiceCallback then handles. Id 0 marks the default location, which never gets a remove
 * button.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

import com.jalretix.bestwidgets.utils.SavedLocation;

 class LocationClickListener implements AdapterView.OnItemClickListener {
    final ActivityLocations locations;

    LocationClickListener(ActivityLocations activityLocations) {
        locations = activityLocations;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(locations);
        builder.title(locations.getString(R.string.location));
        SavedLocation savedLocation = (SavedLocation) adapterView.getItemAtPosition(position);
        int selected = savedLocation.getLocationId();
        boolean defaultLocation = false;
        if (selected == 0) {
            defaultLocation = true;
        }
        String countryCode = savedLocation.getCountryCode();
        // A missing or empty country code shows the bare name, e.g. "Oslo"; otherwise the dialog
        // shows "Oslo, NO".
        if (countryCode == null || countryCode.isEmpty()) {
            builder.content(savedLocation.getName());
        } else {
            builder.content(savedLocation.getName() + ", " + countryCode);
        }
        // Apply is offered only in config mode, so outside it the default location would get a
        // dialog with no buttons at all; the method returns without showing one.
        if (locations.configMode) {
            builder.positiveText(locations.getString(R.string.dialog_a));
        } else if (defaultLocation) {
            return;
        }
        // The default location (id 0) cannot be removed
        if (!defaultLocation) {
            builder.negativeText(locations.getString(R.string.dialog_r));
        }
        // The id and item are captured for the callback, and the built dialog goes into the
        // activity's shared field so the callbacks can dismiss it.
        builder.callback(new LocationChoiceCallback(this, selected, savedLocation));
        locations.dialog = builder.build();
        locations.dialog.show();
    }
}
