package com.jalretix.bestwidgets;

import android.view.View;

class ApplyPresetAndRefreshListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ApplyPresetAndRefreshListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.clockTransparencyPrimary, customize.clockTransparencySecondary, true);
        customize.refreshWidget();
    }
}
