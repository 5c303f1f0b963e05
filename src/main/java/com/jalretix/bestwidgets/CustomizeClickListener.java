/*
 * Opens the customize screen from the configuration screen. It copies the current theme, layout,
 * clock, date and location settings from ActivityConfig into intent extras, so ActivityCustomize
 * starts from the values that have not been saved yet.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.view.View;

class CustomizeClickListener implements View.OnClickListener {

	final ActivityConfig config;
	
	CustomizeClickListener(ActivityConfig config) {
		this.config = config;
	}
    
    @Override
    public void onClick(View v) {
		// The config activity serves as the Context, so the intent targets ActivityCustomize
		// inside this app.
		final Intent customizeIntent = new Intent(config, ActivityCustomize.class);
		customizeIntent.putExtra("BACKGROUND", config.backgroundTheme);
		customizeIntent.putExtra("BACKGROUND_TRANSPARENCY", config.backgroundTransparency);
		customizeIntent.putExtra("CLOCK", config.clockTheme);
		customizeIntent.putExtra("CLOCK_TRANSPARENCY", config.clockTransparency);
		customizeIntent.putExtra("CLOCK_NUMBERS", config.clockNumbersTheme);
		customizeIntent.putExtra("CLOCK_ANIMATION", config.clockAnimation);
		customizeIntent.putExtra("WEATHER_ICONS", config.weatherIconsTheme);
		customizeIntent.putExtra("BATTERY", config.batteryTheme);
		customizeIntent.putExtra("COLOR", config.textColor);
		customizeIntent.putExtra("FONT", config.fontTheme);
		customizeIntent.putExtra("SHADOW", config.shadowEnabled);
		customizeIntent.putExtra("WIDGETSIZE", config.widgetSize);
		customizeIntent.putExtra("WIDGET_HEIGHT", config.widgetHeight);
		customizeIntent.putExtra("WIDGET_WIDTH", config.widgetWidth);
		customizeIntent.putExtra("LAYOUT_ID", config.layoutId);
		customizeIntent.putExtra("FEATURES", config.features);
		customizeIntent.putExtra("CLOCK24", config.clock24);
		customizeIntent.putExtra("SHORTCLOCK", config.shortClock);
		customizeIntent.putExtra("DATEFORMAT", config.dateFormat);
		customizeIntent.putExtra("LOCATION", config.locationId);
		customizeIntent.putExtra("CITY", config.city);
		customizeIntent.putExtra("WORLD_CLOCK", config.worldClock);
		// KEYGUARD is sent as a boolean that is true only when the stored int equals 1; any other
		// value becomes false.
		customizeIntent.putExtra("KEYGUARD", config.keyguard == 1);
		// The result arrives in the config activity's onActivityResult under request code 1, while
		// LocationsClickListener uses 2 on the same activity.
		config.startActivityForResult(customizeIntent, 1);
    }
}
