package com.jalretix.bestwidgets;

import android.view.View;

 class SearchClickListener implements View.OnClickListener {
    final ActivityThemes activity;

    SearchClickListener(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


    @Override
    public void onClick(View v) {
        activity.searchText = activity.searchField.getText().toString();
        activity.searchField.clearFocus();
        if (activity.inputManager != null) {
            activity.inputManager.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
        }
        activity.searchThemes(activity.betaThemes);
    }
}
