package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Stores the switch state, marks it as changed and refreshes the preview
 */
class ConfigShortClockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityConfig activity;

    ConfigShortClockSwitchListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            activity.shortClock = 1;
        } else {
            activity.shortClock = 0;
        }

        // Set on every change and never cleared here, so toggling back still marks shortClock as
        // changed.
        activity.shortClockSet = true;
        activity.updatePreview();
    }
}
