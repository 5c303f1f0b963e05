package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the second switch when clicked
 */
class ConfigToggleClick2 implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigToggleClick2(ActivityConfig instance) {
        activity = instance;
    }

    /**
     * Toggling fires any checked-change listener set on secondSwitch, so the new state is stored
     * there.
     */
    @Override
    public void onClick(View v) {
        // Toggle switch
        activity.secondSwitch.toggle();
    }
}
