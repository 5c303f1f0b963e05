package com.jalretix.bestwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConfigReceiver extends BroadcastReceiver {

    final ActivityConfig activity;

    ConfigReceiver(ActivityConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception from updatePreview is dropped, so nothing propagates out of
            // onReceive.
            activity.updatePreview();
        } catch (Exception e) {
            // Ignored
        }
    }
}
