/*
 * Fills ActivityConfig with a widget's settings off the UI thread and then shows them in its
 * views. An edited widget reads its row through the intent's data URI. A new widget without a
 * feature code gets its size's default theme, plus clock and date formats based on the device
 * locale. The city is then read from the locations provider, and if it is still unknown a device
 * location lookup starts. Flags on config such as locationSet and settingsLoaded keep values
 * already in place, so a later run does not overwrite them.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.jalretix.bestwidgets.utils.LocationFinder;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.NetworkReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Internal worker class for loading widget configuration from database and other sources.
 * A progress dialog shows while settings are loaded in background.
 */
class LoadSettingsTask extends AsyncTask<Void, Void, Void> {

	final ActivityConfig config;
	
	LoadSettingsTask(ActivityConfig config) {
		this.config = config;
	}	
	
	@Override
	protected void onPreExecute() {
		config.progressDialog = ProgressDialog.show(config, "", config.getString(R.string.conf_loading));
	}
	
	@Override
	protected Void doInBackground(Void... unused) {
			
	    Cursor cursor = null;
	    if (config.isEdit) {
			try {
				ContentResolver res = config.getContentResolver();
				// Columns are read by position in config.widgetProjection, so the order of that
				// array must match the indexes used below.
				cursor = res.query(config.getIntent().getData(), config.widgetProjection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// When a flag is true, config keeps the value it already holds; a field is
						// taken from the row only while its flag is false.
						if (!config.locationSet)
							config.locationId = cursor.getInt(0);
						if (!config.worldClockSet) {
							// Marked here so later runs keep this value (and the lock's).
							config.worldClock = cursor.getInt(3);
							config.widgetLock = cursor.getInt(21);
							config.worldClockSet = true;
						}
						if (!config.clockSet)
							config.clock24 = cursor.getInt(4);
						if (!config.shortClockSet)
							config.shortClock = cursor.getInt(5);
						if (!config.interactionSet) {
							config.interactions = cursor.getInt(7);
							config.clockInteraction = cursor.getString(8);
							config.dateInteraction = cursor.getString(9);
						}
						if (!config.dateFormatSet)
							config.dateFormat = cursor.getInt(6);
						// Shadow is only ever turned on here, so a stored 0 leaves
						// config.shadowEnabled as it was. SaveConfigTask clears settingsLoaded
						// after saving, so this block reads the row again on a later run.
						if (!config.settingsLoaded) {
							config.backgroundTheme = cursor.getString(10);
							config.backgroundTransparency = cursor.getInt(11);
							config.clockTheme = cursor.getString(13);
							config.clockTransparency = cursor.getInt(14);
							config.clockNumbersTheme = cursor.getString(15);
							config.weatherIconsTheme = cursor.getString(16);
							config.batteryTheme = cursor.getString(17);
							config.textColor = cursor.getString(18);
							config.fontTheme = cursor.getString(19);
							if (cursor.getInt(20) == 1)
								config.shadowEnabled = true;
							config.clockAnimation = cursor.getInt(12);
							config.themeLoaded = true;
						}
						if (!config.layoutSet) {
							config.layoutId = cursor.getInt(1);
							// A layout of -1 means none was stored, so the default theme is applied
							if (config.layoutId == -1) {
								// With no stored layout, the default theme label for
								// config.widgetSize supplies the layout id and the feature code.
								// layoutSet is marked so later runs keep them.
								String theme = config.widgetHelper.getDefaultElementLabel(config.widgetSize, config);
								config.layoutId = config.widgetHelper.getElementLayoutId(theme, config.widgetSize, config);
								config.features = config.widgetHelper.toElementCode(theme, config);
								detectLocaleDefaults();
								config.layoutSet = true;
								config.savedFeatures = config.features;
							} else {
								config.features = cursor.getString(2);
								config.savedFeatures = config.features;
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// The finally block closes the cursor whether the query returned normally or
				// threw; after an exception, fields not yet read keep their previous values.
				if (cursor != null)
					cursor.close();
			}
	    } else if (config.features.contentEquals("")) {
	    		// It's a new widget, we set it up with the default theme
			String theme = config.widgetHelper.getDefaultElementLabel(config.widgetSize, config);
			// Only a new widget with an empty feature code gets defaults, so a code already in
			// config is kept.
			config.layoutId = config.widgetHelper.getElementLayoutId(theme, config.widgetSize, config);
			config.features = config.widgetHelper.toElementCode(theme, config);
			detectLocaleDefaults();
	    }
		
		// "---" marks an unknown city here and in the location text shown by onPostExecute.
		if (config.city == null)
			config.city = "---";
		
		// Read the city name for the location id; if it is still unknown, look up the device location
		if ((config.city.contentEquals("---") || !config.locationSet)) {
			ContentResolver contentResolver = config.getContentResolver();		
			try {
				// The location id is appended to the locations URI. Columns 0 to 2 give the city,
				// country and time zone, and a country that is already set is kept.
				cursor = contentResolver.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, config.locationId), config.locationProjection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					config.city = cursor.getString(0);
					if (config.country.contentEquals(""))
						config.country = cursor.getString(1);
					config.timeZone = cursor.getString(2);
				}
			} catch(Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			// The device lookup runs only if the provider gave no city, a network is available and
			// config allows it; LocationResultCallback writes the found city into config.
			if (config.city.contentEquals("---") && NetworkReceiver.isNetworkAvailable(config) && config.canLookupLocation()) {				
				LocationResultCallback onLocationFound = new LocationResultCallback(this);		
				LocationFinder finder = new LocationFinder();
				finder.start(config, onLocationFound, null);
			}
		}
		
		return null;
	}
	
	/** Set clock and date format defaults based on device locale */
	private void detectLocaleDefaults() {
		// Only a 24-hour device setting changes clock24; otherwise it keeps its earlier value.
		if (DateFormat.is24HourFormat(config))
			config.clock24 = 1;
		
		String format = buildDateFormatPattern();
	
		config.dateFormat = config.widgetHelper.indexOfDateFormat(format);
	}
	
	/** Build a date format pattern for device locale */
	private String buildDateFormatPattern() {
		Calendar c = Calendar.getInstance();
        // The fixed day, month and year all differ, and 30 cannot be a month, so each formatted
        // part can be matched to dd, MM or yyyy.
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, 11);
        c.set(Calendar.DAY_OF_MONTH, 30);
		String date = DateFormat.getDateFormat(config).format(c.getTime());
        String[] parts = date.split("/");
        boolean usingSlashes = true;
        // Slashes are tried first, and dots only when the slash split found no separator. With any
        // other separator the whole string stays one part, matches nothing, and the method returns
        // null.
        if (parts.length == 1) {
            parts = date.split("\\.");
            usingSlashes = false;
        }
        StringBuilder format = new StringBuilder();
        for(String part: parts) {
            // Parts that match none of the three values, such as a two-digit year, are left out of
            // the pattern.
            if (part.equals("30")) {
            	if (usingSlashes)
                    format.append("dd/");
            		else
            			format.append("dd.");
            }
            if (part.equals("12")) {
            	if (usingSlashes)
            		format.append("MM/");
            	else
            		format.append("MM.");
            }
            if (part.equals("2014")) {
            	if (usingSlashes)
            		format.append("yyyy/");
            	else
            		format.append("yyyy.");
            }
        }
        // The trailing separator is removed: parts 30, 12 and 2014 split on slashes build
        // dd/MM/yyyy/ and return dd/MM/yyyy, while an empty builder returns null.
        return format.length() > 0 ? format.toString().substring(0, format.toString().length() - 1) : null;	    
	}	
	
	/** Apply values to views after loading has been complete */
	@Override
	protected void onPostExecute(Void unused) {
		if (config.progressDialog != null)
			config.progressDialog.dismiss();

		config.layoutText.setText(config.widgetHelper.toElementLabel(config.features, config));
		config.applyLayout();
		
		config.locationText.setText("---");
		// Shows "City, Country" when both are known, the city alone when there is no country, and
		// "---" otherwise.
		if (config.city != null && !config.city.contentEquals("---") &&
				config.country != null && !config.country.isEmpty())
			config.locationText.setText(config.city + ", " + config.country);
		else if (config.city != null && !config.city.contentEquals("---"))
			config.locationText.setText(config.city);
		
		if (config.clock24 == 1) config.clock24Toggle.setChecked(true);
		else config.clock24Toggle.setChecked(false);

		if (config.shortClock == 1) config.shortClockToggle.setChecked(true);
		else config.shortClockToggle.setChecked(false);

		if (config.worldClock == 0) config.worldClockToggle.setChecked(false);

		if (config.widgetLock == 1) config.widgetLockToggle.setChecked(false);
		
		String name = null;
		PackageManager pm = config.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		if (!config.clockInteraction.contentEquals("")) {
			try {
				ai = pm.getApplicationInfo(config.clockInteraction, 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			// An interaction package that is no longer installed shows its package name instead of
			// an app label.
			name = (String) (ai != null ? pm.getApplicationLabel(ai) : config.clockInteraction);
			config.clockInteractionText.setText(name);
		} else {
			config.clockInteractionText.setText(config.getResources().getString(R.string.popup_interaction));
		}

		if (!config.dateInteraction.contentEquals("")) {
			try {
				ai = pm.getApplicationInfo(config.dateInteraction, 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			name = (String) (ai != null ? pm.getApplicationLabel(ai) : config.dateInteraction);
			config.dateInteractionText.setText(name);
		} else {
			config.dateInteractionText.setText(config.getResources().getString(R.string.popup_interaction));
		}

		// The stored format index is turned back into a pattern and applied to the current time,
		// so the label shows a sample date.
		String pattern = config.widgetHelper.getDateFormat(config.dateFormat);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		Date now = Calendar.getInstance().getTime();
		String formattedDate = sdf.format(now);	
		config.dateFormatText.setText(formattedDate);
		
		config.updatePreview();
	}

}
