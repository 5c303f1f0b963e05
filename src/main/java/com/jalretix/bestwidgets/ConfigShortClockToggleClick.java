package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the short clock switch when clicked
 */
class ConfigShortClockToggleClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigShortClockToggleClick(ActivityConfig instance) {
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
