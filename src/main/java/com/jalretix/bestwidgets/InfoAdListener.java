/*
 * Shows the info screen's ad view once an ad loads, and hides it with GONE when loading fails so
 * it takes no space.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class InfoAdListener extends com.google.android.gms.ads.AdListener {

    final ActivityInfo info;

    InfoAdListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onAdLoaded() {
        info.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        info.adView.setVisibility(View.GONE);
    }
}
