/*
 * Shows the customize screen's banner only after an ad has loaded, and sets it to GONE when
 * loading fails so the empty banner takes no space.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class CustomizeAdListener extends com.google.android.gms.ads.AdListener {
    final ActivityCustomize customize;

    CustomizeAdListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onAdLoaded() {
        customize.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        customize.adView.setVisibility(View.GONE);
    }
}
