/*
 * Calls switchViews on the transparency views with false and does not refresh; the done listener
 * makes the same call with true and refreshes.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WidgetTransparencyEditListener implements View.OnClickListener {

    final ActivityCustomize customize;

    WidgetTransparencyEditListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.widgetTransparencyPrimary, customize.widgetTransparencySecondary, false);
    }
}
