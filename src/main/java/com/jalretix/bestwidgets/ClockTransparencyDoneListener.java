/*
 * Leaves the clock transparency editor: calls switchViews on the two transparency views with true,
 * where the edit listener passes false, then refreshes the preview.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class ClockTransparencyDoneListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ClockTransparencyDoneListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.clockTransparencyPrimary, customize.clockTransparencySecondary, true);
        customize.refreshWidget();
    }
}
