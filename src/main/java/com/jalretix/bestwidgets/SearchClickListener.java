/*
 * Runs an online theme search. It stores the typed text as the search string that ThemeListTask
 * appends as a query parameter, hides the keyboard, and reloads the online list in the current
 * beta mode.
 */
package com.jalretix.bestwidgets;

import android.view.View;

 class SearchClickListener implements View.OnClickListener {
    final ActivityThemes activity;

    SearchClickListener(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


    @Override
    public void onClick(View v) {
        activity.searchString = activity.searchEditText.getText().toString();
        activity.searchEditText.clearFocus();
        if (activity.inputMethodManager != null) {
            activity.inputMethodManager.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
        }
        activity.showOnlineThemes(activity.betaThemes);
    }
}
