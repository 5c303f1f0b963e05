/*
 * Finishes the customize activity when the ad is closed; a loaded ad needs no action here.
 */
package com.jalretix.bestwidgets;

class CustomizeAdCloseListener extends com.google.android.gms.ads.AdListener {

    final ActivityCustomize customize;

    CustomizeAdCloseListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {
        customize.finish();
    }
}
