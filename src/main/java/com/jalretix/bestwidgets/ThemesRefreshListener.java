/*
 * Forwards a view click to the themes activity's onRefresh, so tapping that view starts the
 * refresh the activity defines.
 */
package com.jalretix.bestwidgets;

import android.view.View;

 class ThemesRefreshListener implements View.OnClickListener {
    final ActivityThemes activity;

    ThemesRefreshListener(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


    @Override
    public void onClick(View v) {
        activity.onRefresh();
    }
}
