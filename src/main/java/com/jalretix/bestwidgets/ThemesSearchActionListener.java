/*
 * Turns any editor action from the search field into a click on the given search button, so the
 * keyboard action searches the same way a tap does. Returning true consumes the action.
 */
package com.jalretix.bestwidgets;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

 class ThemesSearchActionListener implements TextView.OnEditorActionListener {
    final ActivityThemes activity;
    final ImageView searchButton;

    ThemesSearchActionListener(ActivityThemes activityThemes, ImageView searchButton) {
        activity = activityThemes;
        this.searchButton = searchButton;
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        searchButton.performClick();
        return true;
    }
}
