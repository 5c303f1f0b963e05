package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

/**
 * Stores the inverted checked state
 */
class ConfigWidgetLockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final private ActivityConfig activity;

    ConfigWidgetLockSwitchListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Inverted: checked stores 0 and unchecked stores 1, so widgetLock is 1 while the
        // switch is off.
        if (isChecked) {
            activity.widgetLock = 0;
        } else {
            activity.widgetLock = 1;
        }
    }
}
