/*
 * Opens ActivityThemes for a result, sending the current batteryTheme as SKIN_NAME and 4 as
 * THEME_TYPE. The request code is also 4, so the result arrives tagged with the same number.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class OpenBatteryPickerListener implements View.OnClickListener {

    final ActivityCustomize customize;

    OpenBatteryPickerListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(customize, ActivityThemes.class);
        intent.putExtra("SKIN_NAME", customize.batteryTheme);
        intent.putExtra("THEME_TYPE", 4);
        customize.startActivityForResult(intent, 4);
    }
}
