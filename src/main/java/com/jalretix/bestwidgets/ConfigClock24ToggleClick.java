package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the 24-hour clock switch when clicked
 */
class ConfigClock24ToggleClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigClock24ToggleClick(ActivityConfig instance) {
        activity = instance;
    }

    /**
     * Toggling fires any checked-change listener set on clock24Toggle, so the new state is stored
     * there.
     */
    @Override
    public void onClick(View v) {
        // Toggle switch
        activity.clock24Toggle.toggle();
    }
}
