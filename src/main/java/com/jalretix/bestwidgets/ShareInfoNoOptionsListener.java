package com.jalretix.bestwidgets;

import android.view.View;

import com.jalretix.bestwidgets.utils.ShareHelper;

class ShareInfoNoOptionsListener implements View.OnClickListener {

    final ActivityInfo info;

    ShareInfoNoOptionsListener(ActivityInfo i) {
        info = i;
    }

    @Override
    public void onClick(View v) {
        new ShareHelper().rateApp(info);
    }
}
