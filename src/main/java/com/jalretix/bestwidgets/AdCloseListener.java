package com.jalretix.bestwidgets;

class AdCloseListener extends com.google.android.gms.ads.AdListener {

    final ActivityCustomize customize;

    AdCloseListener(ActivityCustomize act) {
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
