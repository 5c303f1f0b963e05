/*
 * Hands the info activity to a new ShareHelper's rateApp on each click; no state is kept between
 * clicks.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.jalretix.bestwidgets.utils.ShareHelper;

class RateAppListener implements View.OnClickListener {

    final ActivityInfo info;

    RateAppListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        new ShareHelper().rateApp(info);
    }
}
