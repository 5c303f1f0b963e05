/*
 * Shows the themes screen's banner only after an ad has loaded, and sets it to GONE when loading
 * fails, so the empty banner takes no layout space.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class ThemesAdListener extends AdListener {
    final ActivityThemes activity;

    ThemesAdListener(ActivityThemes activityThemes) {
        activity = activityThemes;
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
