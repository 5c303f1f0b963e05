/*
 * Opens the clock transparency editor: calls switchViews on the two transparency views with false,
 * where the done listener passes true, then refreshes the preview.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class ClockTransparencyEditListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ClockTransparencyEditListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.clockTransparencyPrimary, customize.clockTransparencySecondary, false);
        customize.refreshWidget();
    }
}
