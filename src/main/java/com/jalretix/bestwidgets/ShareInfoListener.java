package com.jalretix.bestwidgets;

import android.view.View;

import com.jalretix.bestwidgets.utils.ShareHelper;

class ShareInfoListener implements View.OnClickListener {

    final ActivityInfo info;

    ShareInfoListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        new ShareHelper().sendEmail(info, false);
    }
}
