package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Stores the switch state, marks it as changed and refreshes the preview
 */
class ConfigSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityConfig activity;

    ConfigSwitchListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            activity.secondSetting = 1;
        } else {
            activity.secondSetting = 0;
        }

        // Set on every change and never cleared here, so toggling back still marks secondSetting
        // as changed.
        activity.secondSettingChanged = true;
        activity.updatePreview();
    }
}
