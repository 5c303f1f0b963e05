/*
 * On a broadcast, queries the locations content provider for the item with id 0 and copies its
 * fields into the first entry of the activity's locationList. Then it builds a new adapter over
 * that list and sets it on the grid. Any exception during the query or the copy is swallowed,
 * leaving the entry as it was, but the adapter is rebuilt either way.
 */
package com.jalretix.bestwidgets;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalretix.bestwidgets.utils.LocationsAdapter;
import com.jalretix.bestwidgets.utils.LocationsContract;

class LocationsLoaderReceiver extends BroadcastReceiver {

    final ActivityLocations locations;

    LocationsLoaderReceiver(ActivityLocations activityLocations) {
        locations = activityLocations;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver cr = locations.getContentResolver();
        Cursor cursor = null;
        try {
            // ContentUris.withAppendedId adds id 0 as the last path segment, so the query names a
            // single item.
            Uri uri = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, 0L);
            cursor = cr.query(uri, locations.projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Columns are read by position, so locations.projection must list id, name,
                    // country code and time zone name in that order.
                    locations.locationList.get(0).setLocationId(cursor.getInt(0));
                    locations.locationList.get(0).setName(cursor.getString(1));
                    locations.locationList.get(0).setCountryCode(cursor.getString(2));
                    locations.locationList.get(0).setTimeZoneName(cursor.getString(3));
                }
            }
        } catch (Exception ignored) {

        } finally {
            // Closing in finally releases the cursor even when a read above throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A new adapter is built, keeping the locationId.
        locations.locationAdapter = new LocationsAdapter(locations, locations.locationList, locations.locationId, locations.configMode);
        locations.locationGrid.setAdapter(locations.locationAdapter);
    }
}
