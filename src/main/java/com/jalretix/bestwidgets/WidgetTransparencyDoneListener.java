/*
 * Calls switchViews on the transparency views with true, then refreshes the widget; the seek bar
 * listener only stores the value, so it is applied here.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class WidgetTransparencyDoneListener implements View.OnClickListener {

    final ActivityCustomize customize;

    WidgetTransparencyDoneListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.widgetTransparencyPrimary, customize.widgetTransparencySecondary, true);
        customize.refreshWidget();
    }
}
