/*
 * Closes the about screen on a click by handing it to the activity's own back-key handling,
 * onBackPressed.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class AboutBackListener implements View.OnClickListener {

    final ActivityAbout activity;

    AboutBackListener(ActivityAbout activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
