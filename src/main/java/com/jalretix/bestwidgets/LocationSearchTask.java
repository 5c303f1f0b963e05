/*
 * Runs a location search off the UI thread and lists the matches as tappable rows under the search
 * box. The matches stay in the results field. Each row's tag holds its index into that list, so
 * SearchResultClickListener can read the picked entry and store its coordinates on this task.
 */
package com.jalretix.bestwidgets;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretix.bestwidgets.utils.LocationSearch;
import com.jalretix.bestwidgets.utils.SavedLocation;

import java.util.ArrayList;

 class LocationSearchTask extends AsyncTask<String, Object, String> {
    final ActivityLocations locations;
    ArrayList results;
    double latitude;
    double longitude;

    LocationSearchTask(ActivityLocations activityLocations) {
        // NaN marks that no result has been picked yet; SearchResultClickListener fills these in.
        latitude = Double.NaN;
        longitude = Double.NaN;
        locations = activityLocations;
    }

    @Override
    protected void onPreExecute() {
        // Old rows are cleared and the list is hidden before the spinner shows, so a new search
        // never mixes with earlier results.
        locations.manualLocationList.removeAllViews();
        locations.manualLocationListWrapper.setVisibility(View.GONE);
        locations.searchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
        String query = params[0];
        try {
            results = new ArrayList();
            results = LocationSearch.searchLocations(query, locations);
            // Returning the query signals success; any exception yields null, which onPostExecute
            // turns into the no-location toast.
            return query;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        locations.searchProgressBar.setVisibility(View.GONE);
        if (result == null) {
            Toast.makeText(locations, locations.getString(R.string.dialog_nolocation_title), Toast.LENGTH_LONG).show();
        } else if (results != null) {
            if (results.size() == 0) {
                Toast.makeText(locations, locations.getString(R.string.dialog_nolocation_title), Toast.LENGTH_LONG).show();
                return;
            }
            locations.performedSearch = true;
            for (int i = 0; i < results.size(); i++) {
                View suggestionRow = locations.getLayoutInflater().inflate(R.layout.activity_locations_sugrow, null);
                TextView textView = suggestionRow.findViewById(R.id.sug_location_name);
                String name = ((SavedLocation) results.get(i)).getName();
                if (name != null && ((SavedLocation) results.get(i)).getCountryCode() != null && !((SavedLocation) results.get(i)).getCountryCode().isEmpty()) {
                    name = name + ", " + ((SavedLocation) results.get(i)).getCountryCode();
                }
                textView.setText(name);
                // The tag is the boxed row index, e.g. the third match gets 2, which the click
                // listener casts back to Integer.
                suggestionRow.setTag(Integer.valueOf(i));
                suggestionRow.setOnClickListener(new SearchResultClickListener(this));
                locations.manualLocationList.addView(suggestionRow);
            }
            locations.manualLocationListWrapper.setVisibility(View.VISIBLE);
            locations.manualLocationList.startAnimation(locations.slideInAnimation);
        }
    }
}
