package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Stores the checked state and refreshes the preview
 */
class ConfigWorldClockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityConfig activity;

    ConfigWorldClockSwitchListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Stored as 1 or 0; unlike the switch listeners, no changed flag is set here.
        if (isChecked) {
            activity.worldClock = 1;
        } else {
            activity.worldClock = 0;
        }

        // Refreshes the preview on every change, so it reflects worldClock at once.
        activity.updatePreview();
    }
}
