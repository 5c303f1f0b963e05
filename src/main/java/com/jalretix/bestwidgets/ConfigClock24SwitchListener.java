package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Stores the switch state, marks it as changed and refreshes the preview
 */
class ConfigClock24SwitchListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityConfig activity;

    ConfigClock24SwitchListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            activity.clock24 = 1;
        } else {
            activity.clock24 = 0;
        }

        // Set on every change and never cleared here, so toggling back still marks clock24
        // as changed.
        activity.clockSet = true;
        activity.updatePreview();
    }
}
