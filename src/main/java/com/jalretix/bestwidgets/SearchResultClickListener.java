/*
 * Saves a tapped search result as a new location. It finds the entry through the row's index tag
 * in the search task's results and refuses it if a matching saved location already exists. It then
 * resolves a time zone from the coordinates, inserts the row, selects it, refreshes the grid and
 * queues a weather update. Any exception anywhere ends the click silently.
 */
package com.jalretix.bestwidgets;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.Toast;

import com.jalretix.bestwidgets.utils.LocationsAdapter;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.SavedLocation;
import com.jalretix.bestwidgets.utils.TimeZoneLookup;

 class SearchResultClickListener implements View.OnClickListener {
    final LocationSearchTask task;

    SearchResultClickListener(LocationSearchTask locationSearchTask) {
        task = locationSearchTask;
    }

    @Override
    public void onClick(View view) {
        try {
            if (task.results != null) {
                // The tag is the row index that LocationSearchTask set, e.g. 2 for the third row;
                // a missing tag leaves the click doing nothing.
                Integer tag = (Integer) view.getTag();
                if (tag != null) {
                    String name = ((SavedLocation) task.results.get(tag.intValue())).getName();
                    String countryCode = ((SavedLocation) task.results.get(tag.intValue())).getCountryCode();
                    // The duplicate check matches on city name and country code, and the column
                    // read below is the first one in the activity's projection.
                    Cursor query = task.locations.getContentResolver().query(LocationsContract.CONTENT_URI, task.locations.projection, "city=? AND country=?", new String[]{name, countryCode}, null);
                    if (query != null) {
                        try {
                            // Only a match whose first column is non-zero counts as a duplicate; a
                            // matching row where it is 0 does not block saving.
                            if (query.moveToFirst()) {
                                do {
                                    // Location is already saved
                                    if (query.getInt(0) != 0) {
                                        Toast.makeText(task.locations, task.locations.getString(R.string.location_exists), Toast.LENGTH_LONG).show();
                                        query.close();
                                        return;
                                    }
                                } while (query.moveToNext());
                                query.close();
                            }
                        } catch (Exception unused) {
                            if (query != null) {
                                query.close();
                            }
                        } catch (Throwable th) {
                            if (query != null) {
                                query.close();
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                    task.locations.city = name;
                    task.locations.country = countryCode;
                    task.latitude = ((SavedLocation) task.results.get(tag.intValue())).getLatitude();
                    task.longitude = ((SavedLocation) task.results.get(tag.intValue())).getLongitude();
                    // No city name: use the capitalized search text
                    if (task.locations.city.contentEquals("")) {
                        // Example: an empty name with search text "bERLIN" is stored as "Berlin";
                        // an empty search string makes substring(0, 1) throw, and the outer catch
                        // ends the click before anything is inserted.
                        ActivityLocations locations = task.locations;
                        StringBuilder sb = new StringBuilder();
                        sb.append(task.locations.searchString.substring(0, 1).toUpperCase());
                        sb.append(task.locations.searchString.substring(1).toLowerCase());
                        locations.city = sb.toString();
                    }
                    ActivityLocations owner = task.locations;
                    double latitude = task.latitude;
                    double longitude = task.longitude;
                    // The time zone is looked up from the result's coordinates, not from its name
                    // or country.
                    owner.timeZone = TimeZoneLookup.getTimeZoneId(latitude, longitude);
                    ContentValues contentValues = new ContentValues();
                    contentValues.clear();
                    contentValues.put("city", task.locations.city);
                    contentValues.put("country", task.locations.country);
                    contentValues.put("lat", Double.valueOf(task.latitude));
                    contentValues.put("lon", Double.valueOf(task.longitude));
                    contentValues.put("time_zone", task.locations.timeZone);
                    // The new row id is parsed from the last path segment of the returned URI,
                    // e.g. a URI ending in /12 yields 12; a null URI throws, and the catch skips
                    // the remaining steps.
                    task.locations.locationId = Integer.valueOf(task.locations.getContentResolver().insert(LocationsContract.CONTENT_URI, contentValues).getLastPathSegment());
                    task.locations.hideSearch();
                    SavedLocation savedLocation = new SavedLocation();
                    savedLocation.setLocationId(task.locations.locationId);
                    savedLocation.setName(task.locations.city);
                    savedLocation.setCountryCode(task.locations.country);
                    savedLocation.setTimeZoneName(task.locations.timeZone);
                    // The in-memory list gets the new entry and the adapter is rebuilt with it as
                    // selected, so the grid matches the database without a reload.
                    task.locations.locationList.add(savedLocation);
                    task.locations.locationAdapter = new LocationsAdapter(task.locations, task.locations.locationList, task.locations.locationId,  task.locations.configMode);
                    task.locations.locationGrid.setAdapter(task.locations.locationAdapter);
                    // The update job carries the new id under LOCATION_ID and uses job id 1000,
                    // the same one LocationChoiceCallback uses for this service.
                    Intent intent = new Intent(task.locations, UpdateService.class);
                    intent.setAction(UpdateService.class.getName());
                    intent.putExtra("LOCATION_ID", task.locations.locationId);
                    JobIntentService.enqueueWork(task.locations.getApplicationContext(), UpdateService.class, 1000, intent);
                }
            }
        } catch (Exception unused2) {
        }
    }
}
