/*
 * Lets a tap anywhere on the row flip the switch, by calling toggle on the SwitchCompat given at
 * construction.
 */
package com.jalretix.bestwidgets;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

class SwitchToggleClickListener implements View.OnClickListener {
    final ActivityWeatherConfig config;
    final SwitchCompat toggle;

    SwitchToggleClickListener(ActivityWeatherConfig config, SwitchCompat toggle) {
        this.config = config;
        this.toggle = toggle;
    }

    public void onClick(View v) {
        toggle.toggle();
    }
}
