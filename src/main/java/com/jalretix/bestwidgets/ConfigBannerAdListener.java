/*
 * Shows the config activity's adView once an ad loads and sets it to GONE, rather than INVISIBLE,
 * so it takes no layout space when loading fails; the error code is ignored.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Handles ad events
 */
class ConfigBannerAdListener extends AdListener {

    final private ActivityConfig activity;

    ConfigBannerAdListener(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adView.setVisibility(View.GONE);
    }
}
