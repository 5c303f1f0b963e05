package com.jalretix.bestwidgets;

import android.view.View;

class ApplySettingsListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ApplySettingsListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        customize.switchViews(customize.widgetTransparencyPrimary, customize.widgetTransparencySecondary, false);
    }
}
