/*
 * On any editor action in the search field, saves the typed text as the search string and clears
 * focus. It then hides the soft keyboard when an input method manager is present and runs the
 * search.
 */
package com.jalretix.bestwidgets;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final ActivityLocations locations;

    SearchEditorActionListener(ActivityLocations locations) {
        this.locations = locations;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        locations.searchString = locations.searchEditText.getText().toString();
        locations.searchEditText.clearFocus();
        if (locations.inputMethodManager != null)
            locations.inputMethodManager.hideSoftInputFromWindow(locations.searchEditText.getWindowToken(), 0);
        locations.performSearch();
        // Returning true marks the action as handled.
        return true;
    }
}
