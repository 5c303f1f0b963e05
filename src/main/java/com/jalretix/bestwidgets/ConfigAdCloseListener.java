/*
 * Ad listener that ends the config activity by calling finish once the ad is closed; the loaded
 * callback is overridden to do nothing.
 */
package com.jalretix.bestwidgets;

import com.google.android.gms.ads.AdListener;

/**
 * Finishes the activity when an ad event fires
 */
class ConfigAdCloseListener extends AdListener {

    final private ActivityConfig activity;

    ConfigAdCloseListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {
        activity.finish();
    }
}
