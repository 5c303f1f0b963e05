package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the short clock switch when clicked
 */
class ConfigToggleClick3 implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigToggleClick3(ActivityConfig instance) {
        activity = instance;
    }

    /**
     * Toggling fires any checked-change listener set on shortClockToggle, so the new state is stored
     * there.
     */
    @Override
    public void onClick(View v) {
        // Toggle switch
        activity.shortClockToggle.toggle();
    }
}
