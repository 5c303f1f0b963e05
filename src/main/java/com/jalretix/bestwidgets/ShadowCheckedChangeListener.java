/*
 * Copies the switch's checked state into shadowEnabled and then calls refreshWidget, so the field
 * already holds the new state when the refresh runs.
 */
package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

class ShadowCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ActivityCustomize customize;

    ShadowCheckedChangeListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        customize.shadowEnabled = isChecked;
        customize.refreshWidget();
    }
}
