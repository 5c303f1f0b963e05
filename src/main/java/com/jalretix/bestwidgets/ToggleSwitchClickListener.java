/*
 * Flips the activity's shadow toggle when its view is clicked, so a click on another view can
 * change that switch.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class ToggleSwitchClickListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ToggleSwitchClickListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(final View v) {
        customize.shadowToggle.toggle();
    }
}
