/*
 * Calls ShareHelper.sendEmail with the info activity and true on each click; SendFeedbackListener
 * makes the same call with false.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.jalretix.bestwidgets.utils.ShareHelper;

class TranslateListener implements View.OnClickListener {

    final ActivityInfo info;

    TranslateListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        new ShareHelper().sendEmail(info, true);
    }
}
