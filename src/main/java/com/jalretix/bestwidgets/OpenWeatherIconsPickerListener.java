/*
 * Opens ActivityThemes for a result, sending the current weatherIconsTheme as SKIN_NAME and 3 as
 * THEME_TYPE. The request code is also 3, so the result arrives tagged with the same number.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class OpenWeatherIconsPickerListener implements View.OnClickListener {

    final ActivityCustomize customize;

    OpenWeatherIconsPickerListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(customize, ActivityThemes.class);
        intent.putExtra("SKIN_NAME", customize.weatherIconsTheme);
        intent.putExtra("THEME_TYPE", 3);
        customize.startActivityForResult(intent, 3);
    }
}
