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
        builder.a(locations.getString(R.string.location));
        SavedLocation savedLocation = (SavedLocation) adapterView.getItemAtPosition(position);
        int selected = savedLocation.getLocationId();
        boolean defaultLocation = false;
        if (selected == 0) {
            defaultLocation = true;
        }
        String countryCode = savedLocation.getCountryCode();
        if (countryCode == null || countryCode.isEmpty()) {
            builder.b(savedLocation.getName());
        } else {
            builder.b(savedLocation.getName() + ", " + countryCode);
        }
        if (locations.selectMode) {
            builder.c(locations.getString(R.string.dialog_a));
        } else if (defaultLocation) {
            return;
        }
        // The default location (id 0) cannot be removed
        if (!defaultLocation) {
            builder.e(locations.getString(R.string.dialog_r));
        }
        builder.a(new LocationChoiceCallback(this, selected, savedLocation));
        locations.dialog = builder.b();
        locations.dialog.show();
    }
}
