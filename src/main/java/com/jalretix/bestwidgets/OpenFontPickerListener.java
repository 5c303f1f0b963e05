/*
 * Opens ActivityThemes for a result, sending the current fontTheme as SKIN_NAME and 5 as
 * THEME_TYPE. The request code is also 5, so the result arrives tagged with the same number.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class OpenFontPickerListener implements View.OnClickListener {

    final ActivityCustomize customize;

    OpenFontPickerListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(customize, ActivityThemes.class);
        intent.putExtra("SKIN_NAME", customize.fontTheme);
        intent.putExtra("THEME_TYPE", 5);
        customize.startActivityForResult(intent, 5);
    }
}
