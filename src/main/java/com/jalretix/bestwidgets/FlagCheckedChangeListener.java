package com.jalretix.bestwidgets;

import android.widget.CompoundButton;

class FlagCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ActivityCustomize customize;

    FlagCheckedChangeListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        customize.shadowEnabled = isChecked;
        customize.refreshWidget();
    }
}
