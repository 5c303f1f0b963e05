package com.jalretix.bestwidgets;

class AdCloseListener extends com.google.android.gms.ads.AdListener {

    final ActivityCustomize customize;

    AdCloseListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void a() {

    }

    @Override
    public void c() {
        customize.finish();
    }
}
