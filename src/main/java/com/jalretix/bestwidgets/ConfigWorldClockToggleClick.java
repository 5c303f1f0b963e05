package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the world clock switch when clicked
 */
class ConfigWorldClockToggleClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigWorldClockToggleClick(ActivityConfig instance) {
        activity = instance;
    }

    /**
     * Toggling fires any checked-change listener set on worldClockToggle.
     */
    @Override
    public void onClick(View v) {
        // Toggle switch
        activity.worldClockToggle.toggle();
    }
}
