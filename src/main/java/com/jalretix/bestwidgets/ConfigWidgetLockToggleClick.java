package com.jalretix.bestwidgets;

import android.view.View;

/**
 * Toggles the widget lock switch when clicked
 */
class ConfigWidgetLockToggleClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigWidgetLockToggleClick(ActivityConfig instance) {
        activity = instance;
    }

    /**
     * Toggling fires any checked-change listener set on widgetLockToggle.
     */
    @Override
    public void onClick(View v) {
        // Toggle switch
        activity.widgetLockToggle.toggle();
    }
}
