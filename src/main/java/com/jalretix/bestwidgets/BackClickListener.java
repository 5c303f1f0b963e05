/*
 * Makes a tap on its view act like the Back key in ActivityCustomize.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final ActivityCustomize activity;
	
	BackClickListener(ActivityCustomize activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
