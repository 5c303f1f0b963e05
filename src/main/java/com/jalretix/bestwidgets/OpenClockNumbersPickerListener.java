/*
 * Opens ActivityThemes from the customize screen, passing the current clock numbers skin name
 * along with a THEME_TYPE of 2.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

/** Starts the themes activity when a theme style button has been tapped */
class OpenClockNumbersPickerListener implements View.OnClickListener {

	final ActivityCustomize activity;
	
	OpenClockNumbersPickerListener(ActivityCustomize activity) {
		this.activity = activity;
	}
    
    @Override
    public void onClick(View v) {
        Intent themesIntent = new Intent(activity, ActivityThemes.class);

        themesIntent.putExtra("SKIN_NAME", activity.clockNumbersTheme);
        themesIntent.putExtra("THEME_TYPE", 2);
        // The result is delivered to ActivityCustomize's onActivityResult with request code 2.
        activity.startActivityForResult(themesIntent, 2);
    }
}
