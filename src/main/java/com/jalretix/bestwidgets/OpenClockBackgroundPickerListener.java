/*
 * Opens ActivityThemes for a result, sending the current clockTheme as SKIN_NAME and 1 as
 * THEME_TYPE. The request code is also 1, so the result arrives tagged with the same number.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class OpenClockBackgroundPickerListener implements View.OnClickListener {

    final ActivityCustomize customize;

    OpenClockBackgroundPickerListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(customize, ActivityThemes.class);
        intent.putExtra("SKIN_NAME", customize.clockTheme);
        intent.putExtra("THEME_TYPE", 1);
        customize.startActivityForResult(intent, 1);
    }
}
