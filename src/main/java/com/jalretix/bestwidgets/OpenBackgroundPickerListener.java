/*
 * Opens ActivityThemes for a result, sending the current backgroundTheme as SKIN_NAME and 0 as
 * THEME_TYPE. The request code is also 0, so the result arrives tagged with the same number.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class OpenBackgroundPickerListener implements View.OnClickListener {

    final ActivityCustomize customize;

    OpenBackgroundPickerListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(customize, ActivityThemes.class);
        intent.putExtra("SKIN_NAME", customize.backgroundTheme);
        intent.putExtra("THEME_TYPE", 0);
        customize.startActivityForResult(intent, 0);
    }
}
