/*
 * Forwards a view click to the themes activity's onBackPressed, giving the same effect as the
 * system back key.
 */
package com.jalretix.bestwidgets;

import android.view.View;

 class ThemesBackListener implements View.OnClickListener {
    final ActivityThemes activity;

    ThemesBackListener(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
