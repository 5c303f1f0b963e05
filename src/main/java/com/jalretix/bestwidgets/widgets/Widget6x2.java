/*
 * Renders a home-screen widget that combines weather, a digit-image clock, the date and battery
 * state, and it starts the background work that keeps the widget's data fresh. The system
 * callbacks onUpdate and onEnabled, and the app's own update action in onReceive, all end in
 * updateWidgets. That method draws nothing itself. It joins the stored feature codes of the given
 * widgets and, from the letters in the result, queues an UpdateService job and/or schedules the
 * next TimeReceiver alarm. onDeleted removes widget rows, and onDisabled cancels the alarm once no
 * widget is left. The static createViews turns a widget row, or preview settings, into RemoteViews
 * by mapping the feature code to a layout number and calling createLayoutViews, which reads units,
 * style, location and forecasts before filling the views for that number.
 */
package com.jalretix.bestwidgets.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.RemoteViews;

import com.jalretix.bestwidgets.ActivityConfig;
import com.jalretix.bestwidgets.ActivityWeather;
import com.jalretix.bestwidgets.R;
import com.jalretix.bestwidgets.TimeReceiver;
import com.jalretix.bestwidgets.UpdateService;
import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.WidgetException;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.utils.PreviewSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each callback reads what it needs from the content providers and keeps no widget data of its
 * own. The column arrays below fix the cursor indices used by every reader, so reordering an array
 * shifts each getInt or getString index that refers to it.
 */
public class Widget6x2 extends AppWidgetProvider {
	
	// Alarm cancelled in onDisabled()
	private PendingIntent alarmIntent = null;

	// Columns to be extracted from the database
	private static final String[] widgetColumns = new String[]{
			"loc_id",
			"clock24",
			"interactions",
			"clock_interaction",
			"date_interaction",
			"layout",
			"features",
			"shortclock",
			"background",
			"background_transparency",
			"clock",
			"clock_transparency",
			"clock_numbers",
			"weather_icons",
			"battery",
			"color",
			"font",
			"world_clock",
			"shadow",
			"date_format",
			"clock_animation",
			"widget_lock",
	};
	/**
	 * Read from the locations provider: index 0 is the time zone ID, used for the day/night check
	 * and the world clock, and index 1 is the city name drawn on the widget.
	 */
	private static final String[] locationColumns = new String[]{
			"time_zone",
			"city",
	};
	/**
	 * These columns are read only from the settings row with ID 0, so all widgets share the same
	 * temperature, wind and pressure units.
	 */
	private static final String[] unitColumns = new String[]{
			"temp_unit",
			"wind_unit",
			"pressure_unit",
	};
	/**
	 * conditions_code at index 1 indexes the weather_conditions string array directly. A code
	 * outside that array throws and ends the hourly read.
	 */
	private static final String[] hourlyColumns = new String[]{
			"temp",
			"conditions_code",
			"wind",
			"humidity",
			"pressure",
	};
	/**
	 * The date at index 0 is compared as text with the same formatted day string used for the
	 * hourly query. Sunrise and sunset are kept as text and split on a colon when read.
	 */
	private static final String[] dailyColumns = new String[]{
			"date",
			"tempHigh",
			"tempLow",
			"sunrise",
			"sunset",
			"conditions_code",
	};
	
	// Action used to update a single widget
	public static String updateAction = "";

	/**
	 * Called when the last widget of this provider is removed. The alarm intent is fetched from
	 * TimeReceiver at this point, and it is cancelled only if TimeReceiver.hasWidgets reports that
	 * nothing is left, so widgets of other sizes keep their minute alarm.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// Cancel our alarm intent
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The minute alarm serves every size: it stops once no widget is left
		alarmIntent = TimeReceiver.getAlarmIntent(context);
		if(alarmIntent != null && !TimeReceiver.hasWidgets(context))
			alarmManager.cancel(alarmIntent);
	}

	/**
	 * super.onReceive runs first, so the standard widget broadcasts still reach onUpdate,
	 * onEnabled, onDeleted and onDisabled. Only after that is the own update action checked, and
	 * it re-runs updateWidgets for a single widget.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        // Our own update action intercepted.
        if(Widget6x2.updateAction.equals(intent.getAction())) {
        	// A missing ID extra gives 0, which is then treated like any other widget ID.
        	int widgetId = intent.getIntExtra("ID", 0);
        	int[] appWidgetIds = new int[] {widgetId};
        	updateWidgets(context, appWidgetIds);
        }
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Render the widgets
		updateWidgets(context, appWidgetIds);
	}

	/**
	 * Only background work is started here. A null array means every widget of this provider. The
	 * feature codes of all the given widgets are joined into one string, so a letter in any one
	 * widget is enough to start the matching work. For example, codes cdw1 and w2 give cdw1w2: the
	 * w queues the data update, and the c and d schedule the alarm.
	 */
	public void updateWidgets(Context context, int[] appWidgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if(appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget6x2.class));
		}

		// Every widget ID is checked
		Uri appWidgetUri = null;

		// Figure out if we need services
		String features = new String();
		ContentResolver contentResolver = context.getContentResolver();

		// A single cursor variable serves the whole loop, and each iteration's finally block
		// closes it.
		Cursor cursor = null;
		for(int appWidgetId : appWidgetIds) {
			// Each ID addresses its own row in the widgets provider. An ID with no row, or a query
			// that throws, adds nothing to the joined code.
			appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
			// Once any row holds a NULL feature code, features becomes null. The features != null
			// test then keeps it null for the rest of the loop, and this later starts both the
			// data update and the alarm.
			try {
				// Let's check some items in the database
				if(appWidgetUri != null)
					cursor = contentResolver.query(appWidgetUri, widgetColumns, null, null, null);

				// Get the widget with given ID
				if(cursor != null && cursor.moveToFirst() && features != null) {
					// Add its feature code
					features = cursor.isNull(6) ? null : features + cursor.getString(6);
				}
			}
			catch(Exception e) {}
			finally {
				// The catch above ignores query failures, so one unreadable row does not stop the
				// other IDs from being checked.
				if(cursor != null) cursor.close();
			}
		}

		// "w" starts a data update unless one is already running. "c", "d" or "b" need the next
		// time alarm. A NULL stored code in any row starts both.
		if(features != null) {
			// UpdateService.isUpdating keeps a second job from being queued while one is running.
			// Each enqueue uses job ID 1000 with a plain intent for UpdateService.
			if(features.contains("w") && !UpdateService.isUpdating)
				JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));

			if(features.contains("c") || features.contains("d") || features.contains("b"))
				TimeReceiver.scheduleNextAlarm(context);
		}
		else { // no feature code stored yet
			if(!UpdateService.isUpdating)
				JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
			TimeReceiver.scheduleNextAlarm(context);
		}
	}
	
	/**
	 * Deletes one provider row for each removed widget ID. No alarm or service work is touched
	 * here; that is left to onDisabled.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Remove deleted widget IDs from the database
		ContentResolver contentResolver = context.getContentResolver();
		Uri appWidgetUri = null;
		for(int appWidgetId : appWidgetIds) {
			appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
			contentResolver.delete(appWidgetUri, null, null);
		}
	}

	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        
        // Instantly refresh the data
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Runs when the first widget of this provider is placed. The IDs are fetched here
        // explicitly, although updateWidgets would also fetch all of them if given a null array.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget6x2.class));
        updateWidgets(context, appWidgetIds);
    }
	
	// Loads and renders data
	// Settings, when given, are used instead of the stored ones
	public static RemoteViews createViews(Context context, Uri appWidgetUri, PreviewSettings settings) {
		// Without preview settings, the feature code is read from the widget row. A missing row or
		// a failing query gives an empty code, which matches no layout and yields the loading
		// view. A NULL column gives null, which triggers the default-layout restore below.
		String features = null;
		if(settings == null) {
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(appWidgetUri, widgetColumns, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
					// Get code of all the features
					features = cursor.getString(6);
				}
				else
					features = "";
			}
			catch(Exception ex) {
				features = "";
			}
			finally {
				if(cursor != null) cursor.close();
			}
		}
		else {
			// Using the given settings
			features = settings.features;
		}

		// Codes map to layout numbers as follows: cdw1 to 1, cdw2 to 2, cdw3 to 3, cdwb1 to 4,
		// cdwb2 to 5, w1 to 6, w2 to 7 and w3 to 8. The number only chooses which views
		// createLayoutViews fills. The layout resource itself comes from the stored layout column
		// or from the preview settings.
		RemoteViews rv = null;
		try {
			// If the feature code is NULL we are restoring it to the default layout
			if(features == null) {
				// The default element label becomes both a layout resource ID and a feature code,
				// and both are written to the widget row. The write has to come before
				// createLayoutViews, because that method reads the layout column from the same
				// row. The freshly built code then picks the layout number in this same call.
				WidgetHelper helper = new WidgetHelper();
				String defaultLayout = helper.getDefaultElementLabel("Widget6x2", context);
				int defaultLayoutId = helper.getElementLayoutId(defaultLayout, "Widget6x2", context);
	            features = helper.toElementCode(defaultLayout, context);

	            ContentValues cv =  new ContentValues();
				cv.clear();
	        	cv.put("layout", defaultLayoutId);
	        	cv.put("features", features);
				context.getContentResolver().update(appWidgetUri, cv, null, null);
			}
			
			// Create the layout with the requested feature set
			if(features.contentEquals("cdw1"))
				rv = createLayoutViews(context, appWidgetUri, 1, settings);
			else
				if(features.contentEquals("cdw2"))
					rv = createLayoutViews(context, appWidgetUri, 2, settings);
				else
					if(features.contentEquals("cdw3"))
						rv = createLayoutViews(context, appWidgetUri, 3, settings);
					else
						if(features.contentEquals("cdwb1"))
							rv = createLayoutViews(context, appWidgetUri, 4, settings);
						else
							if(features.contentEquals("cdwb2"))
								rv = createLayoutViews(context, appWidgetUri, 5, settings);
							else
								if(features.contentEquals("w1"))
									rv = createLayoutViews(context, appWidgetUri, 6, settings);
								else
									if(features.contentEquals("w2"))
										rv = createLayoutViews(context, appWidgetUri, 7, settings);
									else
										if(features.contentEquals("w3"))
											rv = createLayoutViews(context, appWidgetUri, 8, settings);
										else
											rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading); // unknown feature code
		
		} catch(WidgetException ex) {
			// createLayoutViews raises WidgetException when the widget's location row cannot be
			// read. The replacement view carries the widget URI as intent data, together with the
			// LOCATION_REMOVED flag, so the configuration screen knows which widget to fix.
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);
			
			// Clicking on the widget will open the settings
			Intent configIntent = new Intent(context, ActivityConfig.class);
			configIntent.setData(appWidgetUri);
			configIntent.putExtra("LOCATION_REMOVED", true);
			// Request code 0 is shared by all widgets, but the intent data holds each widget's own
			// URI. The PendingIntents therefore stay distinct, and FLAG_UPDATE_CURRENT refreshes
			// only the matching one.
			PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget, configPendingIntent);
		} catch(Exception ex) {
			// Any other exception while choosing or building the layout, such as a failing
			// default-layout restore, falls back to the plain loading view with no tap action.
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		}

		return rv;
	}
	
	/**
	 * Works in a fixed order: units, style from the row or the preview settings, background,
	 * location, weather, then the clock, date and battery. The layout argument only decides which
	 * view IDs get written. WidgetException is thrown when the location row cannot be read.
	 * Weather failures are swallowed and leave placeholders, and the clock and date are still
	 * drawn afterwards.
	 */
	private static RemoteViews createLayoutViews(Context context, Uri appWidgetUri, int layout, PreviewSettings settings) throws WidgetException {
		try{
			// Layout variables
			int layoutId = 0;
			int clock24 = 0;
			int shortClock = 0;
			int locationId = 0;
			String timeZone = new String();
			String cityName = new String();
			int worldClock = 0;
			String backgroundStyle = new String();
			int backgroundTransparency = 0;
			String clockBackgroundStyle = new String();
			int clockBackgroundTransparency = 0;
			String numbersStyle = new String();
			int clockAnimation = 0;
			String weatherIconsStyle = new String();
			String batteryStyle = new String();
			String colorStyle = new String();
			String fontStyle = new String();
			int shadow = 0;
			int interactions = 0;
			String clockInteraction = new String();
			String dateInteraction = new String();
			boolean widgetLock = false;
			
			// customSettings is 1 in preview mode. Every click intent below is set only when it is
			// 0, so previews get no tap actions.
			int customSettings = 0;
			if(settings != null)
				customSettings = 1;
			
			// Unit codes stay 0 when the settings row is missing or unreadable. Temperatures are
			// then shown as stored, wind goes through convertWindSpeedText with unit 0, and
			// pressure is shown unconverted with the unit label at index 0.
			int dateFormat = 0;
			int tempUnit = 0;
			int windUnit = 0;
			int pressureUnit = 0;
			
			WidgetHelper helper = new WidgetHelper();
			// The date pattern is resolved here for code 0 and resolved again once the stored or
			// preview code is known.
			String dateFormatStyle = helper.getDateFormat(dateFormat);
			
			ContentResolver contentResolver = context.getContentResolver();
			
			// Get unit settings
			Cursor cursor = null;
			try {
				Uri unitUri = ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0);
				cursor = contentResolver.query(unitUri, unitColumns, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
					// Temperatures are converted when this is 1
					tempUnit = cursor.getInt(0);
					
					windUnit = cursor.getInt(1);
					pressureUnit = cursor.getInt(2);
					
					cursor.close();
				}
			}
			catch(Exception ex) {
			}
			finally {
				if(cursor != null) cursor.close();
			}
			
			// Current weather values
			int temp = 999;
			// 999 marks a temperature that was never loaded. The drawing code prints --- instead
			// of a number whenever it sees 999, and --- is also the starting text for every other
			// weather value.
			int todayHigh = 999;
			int todayLow = 999;
			int currentConditionId = 0;
			String currentPressure = "---";
			String currentWind = "---";
			String currentHumidity = "---";
			String currentConditions = "---";
			String currentSunrise = "---";
			String currentSunset = "---";
			// Stays true when sunrise or sunset is missing, so day icons are the fallback.
			boolean isDay = true;
			
			// Day 1
			int day1ConditionId = 0;
			String day1Name = "---";
			int day1HighTemp = 999;
			int day1LowTemp = 999;
			
			// Day 2
			int day2ConditionId = 0;
			String day2Name = "---";
			int day2HighTemp = 999;
			int day2LowTemp = 999;
			
			// Day 3
			int day3ConditionId = 0;
			String day3Name = "---";
			int day3HighTemp = 999;
			int day3LowTemp = 999;
			
			// Day 4
			int day4ConditionId = 0;
			String day4Name = "---";
			int day4HighTemp = 999;
			int day4LowTemp = 999;
			
			// Get settings from the database (no settings from app config)
			if(customSettings == 0) {
				// Initial values
				backgroundStyle = "";
				// These defaults matter only when the widget row is missing or its query throws. A
				// clockAnimation above 0 selects an animated digit layout below.
				clockBackgroundStyle = "";
				clockInteraction = "";
				dateInteraction = "";
				numbersStyle = "";
				colorStyle = "#303030"; // Default color
				clockAnimation = 1;
				weatherIconsStyle = "";
				batteryStyle = "";
				fontStyle = "";
				
				// Resetting the variable means that, if this query throws, the finally block does
				// not close the units cursor a second time.
				cursor = null;
				try {
					// Get the widget with given ID
					cursor = contentResolver.query(appWidgetUri, widgetColumns, null, null, null);
					if(cursor != null && cursor.moveToFirst()) {
						// Get database record
						locationId = cursor.getInt(0);
						clock24 = cursor.getInt(1);
						shortClock = cursor.getInt(7);
						interactions = cursor.getInt(2);
						clockInteraction = cursor.getString(3);
						dateInteraction = cursor.getString(4);
						// layoutId is a layout resource ID stored with the row. It is not the 1 to
						// 8 number passed in as layout.
						layoutId = cursor.getInt(5);
						backgroundStyle = cursor.getString(8);
						// Stored transparency is a percentage of see-through and is turned into
						// opacity here. For example, a stored 30 gives 70, which later becomes an
						// alpha of (int)(0.70 * 255) = 178.
						backgroundTransparency = 100 - cursor.getInt(9);
						clockBackgroundStyle = cursor.getString(10);
						clockBackgroundTransparency = 100 - cursor.getInt(11);
						numbersStyle = cursor.getString(12);
						weatherIconsStyle = cursor.getString(13);
						batteryStyle = cursor.getString(14);
						colorStyle = cursor.getString(15);
						fontStyle = cursor.getString(16);
						worldClock = cursor.getInt(17);
						shadow = cursor.getInt(18);
						dateFormat = cursor.getInt(19);
						dateFormatStyle = helper.getDateFormat(dateFormat);
						clockAnimation = cursor.getInt(20);
						// Only a stored 1 locks the widget. The flag is passed to every
						// setClickIntent call below.
						widgetLock = cursor.getInt(21) == 1;						
						cursor.close();
					}
				}
				catch(Exception ex) {
				}
				finally {
					if(cursor != null) cursor.close();
				}
			}
			else {
				// Use settings from app config
				layoutId = settings.layoutId;
				clock24 = settings.clock24;
				shortClock = settings.shortClock;
				dateFormat = settings.dateFormat;
				dateFormatStyle = helper.getDateFormat(dateFormat);
				
				locationId = settings.location;
				timeZone = settings.timeZone;
				backgroundStyle = settings.background;
				backgroundTransparency = 100 - settings.backgroundTransparency;
				clockBackgroundStyle = settings.clock;
				clockBackgroundTransparency = 100 - settings.clockTransparency;
				numbersStyle = settings.clockNumbers;
				clockAnimation = settings.clockAnimation;
				weatherIconsStyle = settings.weatherIcons;
				batteryStyle = settings.battery;
				colorStyle = settings.textColor;
				fontStyle = settings.font;
				shadow = settings.shadow ? 1 : 0;
				worldClock = settings.worldClock;
				clockInteraction = "";
				dateInteraction = "";
				interactions = 0;
			}
			
			// Load font
			Typeface typeface = helper.loadThemeTypeface(context, fontStyle);
			
			// Get the layout views
			RemoteViews rvs = new RemoteViews(context.getPackageName(), layoutId);
			
			// Default action for tapping the widget itself
			if(customSettings == 0)
				helper.setClickIntent(context, "", R.id.WidgetBackground, rvs, true, appWidgetUri, widgetLock);
	        
	        // Widget background
	        rvs.setImageViewUri(R.id.WidgetBackground, helper.getThemeImageUri(context, "widget_bg", backgroundStyle, "bkg/", true));
            // setAlpha takes values from 0 to 255, so a stored transparency of 0 gives a fully
            // opaque 255 and a stored 100 gives 0.
            rvs.setInt(R.id.WidgetBackground, "setAlpha", (int)((backgroundTransparency / 100f) * 255f));
            
			// Forecast day and hour are taken in GMT
            String today = null;
            // calendar is first used in GMT for the forecast lookup and the forecast day names. It
            // is replaced by a local calendar before the clock is drawn.
            Calendar calendar = null;
            
            // Get location details (if location is still available)
            cursor = null;
            try {
				// Any failure of this query, including a missing row, ends in a WidgetException,
				// which createViews turns into the location-removed view. Nothing below runs in
				// that case.
				Uri locationUri = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationId);
				cursor = contentResolver.query(locationUri, locationColumns, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
                	timeZone = cursor.getString(0);
                	cityName = cursor.getString(1);
                	
                	// Location ID 0 never applies the world clock offset, even when the stored
                	// setting asks for it.
                	if(locationId == 0) 
                		worldClock = 0; // no world clock for location 0
				}
                else {
                	// Location has been removed from db
                	// Show a message in the widget
                	throw new WidgetException(null);
                }
            }
            catch(Exception ex) {
            	throw new WidgetException("Location removed");
            }
            finally {
            	if(cursor != null) cursor.close();
            }
			
			boolean hourlyLoaded = false;
			// This try covers all weather reading and drawing, and its catch swallows any failure.
			// A bad value, such as an unparsable colour, stops the remaining weather views from
			// being set, but the clock and date below are still drawn.
			try {
				// Get the forecast closest to the time of widget render
				try {
					calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
					// today is also the date that the daily loop searches for later. The tomorrow
					// fallback below moves it forward, and that changes the daily search too.
					today = ForecastLoader.dateFormat.format(calendar.getTime());
					String[] selectionArgs = {today};
					Uri forecastByHourUri = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId);
					// Ordering by the distance between the stored hour and the current GMT hour
					// puts the nearest forecast first. For example, at 14 GMT, rows for hour 12
					// and hour 15 sort as 15 (distance 1) and then 12 (distance 2). The order of
					// tied rows is left to the provider.
					cursor = contentResolver.query(forecastByHourUri, hourlyColumns, "day=?", selectionArgs, "ABS(hour - " + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ")");
					if(cursor != null && cursor.moveToFirst()) {
						temp = cursor.getInt(0);
						// With tempUnit 1, every temperature shown (current, today's range and the
						// four forecast days) goes through fahrenheitToCelsius before it is drawn.
						if(tempUnit == 1)
				    		temp = helper.fahrenheitToCelsius(temp);
	                	currentConditionId = cursor.getInt(1);
	                	// An out-of-range condition code throws at this point. That leaves
	                	// hourlyLoaded false, so the daily read is skipped as well.
	                	currentConditions = context.getResources().getStringArray(R.array.weather_conditions)[currentConditionId];
	                	currentWind = helper.convertWindSpeedText(cursor.getString(2), windUnit, context);
	                	currentHumidity = cursor.getString(3);
	                	int pressure = cursor.getInt(4);
	                	// Unit 2 converts the stored value with kpaToPsi. The unit label is taken
	                	// from pressure_units at the same index, so that array must cover every
	                	// stored pressure unit.
	                	String pVal = String.valueOf(pressureUnit == 2 ? helper.kpaToPsi(pressure) : pressure);
	                	currentPressure = pVal + " " + context.getResources().getStringArray(R.array.pressure_units)[pressureUnit];
	                	
	                	cursor.close();
					}
					else {
						// No forecasts for today
						// Get the first one for tomorrow as a backup option
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						today = ForecastLoader.dateFormat.format(calendar.getTime());
						String[] tomorrowArgs = {today};
						Uri forecastByHourUri2 = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId);
						// The empty first cursor is closed before its variable is reused for
						// tomorrow's query.
						if(cursor != null) cursor.close();
						// Sorting by ABS(hour - 0) is sorting by the hour itself, so tomorrow's
						// earliest forecast is taken.
						cursor = contentResolver.query(forecastByHourUri2, hourlyColumns, "day=?", tomorrowArgs, "ABS(hour - " + String.valueOf(0) + ")");
						if(cursor != null && cursor.moveToFirst()) {
							temp = cursor.getInt(0);
							if(tempUnit == 1)
					    		temp = helper.fahrenheitToCelsius(temp);
		                	currentConditionId = cursor.getInt(1);
		                	currentConditions = context.getResources().getStringArray(R.array.weather_conditions)[currentConditionId];
		                	currentWind = helper.convertWindSpeedText(cursor.getString(2), windUnit, context);
		                	currentHumidity = cursor.getString(3);
		                	int pressure = cursor.getInt(4);
		                	String pVal = String.valueOf(pressureUnit == 2 ? helper.kpaToPsi(pressure) : pressure);
		                	currentPressure = pVal + " " + context.getResources().getStringArray(R.array.pressure_units)[pressureUnit];
		                	
		                	cursor.close();
						}
						else {
							// Finding no row for today or tomorrow resets the current values to
							// placeholders. hourlyLoaded is still set afterwards, so the daily
							// read runs anyway.
							temp = 999;
							currentConditionId = 0;
		                	currentHumidity = "---";
		                	currentPressure = "---";
		                	currentWind = "---";
		                	currentConditions = "---";
						}
					}
					// Set whenever both hourly queries ran without throwing, whether or not they
					// found rows.
					hourlyLoaded = true;
				}
				catch(Exception ex) {
				}
				finally {
					if(cursor != null) cursor.close();
				}
				
				// Long-term forecast is skipped when the hourly one failed
				if(hourlyLoaded) {
					try {
						// Load long-term forecast
		                Uri forecastByDayUri = ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId);
		        		// All daily rows for the location are read with no filter and no sort
		        		// order given. The loop below walks them until the date column equals
		        		// today.
		        		cursor = contentResolver.query(forecastByDayUri, dailyColumns, null, null, null);
		
		        		if(cursor != null && cursor.moveToFirst()) {
		        			// Find today's data
		        			while(cursor.getString(0).contentEquals(today) == false) {
		        				// If no row carries today's date, reading after the last row
		        				// throws. The catch below then leaves all daily values at their
		        				// placeholders.
		        				cursor.moveToNext();
		        			}
		        		   	
		        			// Put min and max here
		        			todayHigh = cursor.getInt(1);
		    				if(tempUnit == 1)
		    					todayHigh = helper.fahrenheitToCelsius(todayHigh);
		    				todayLow = cursor.getInt(2);
		    				if(tempUnit == 1)
		    					todayLow =  helper.fahrenheitToCelsius(todayLow);
		    				
		    				// Sunrise and sunset decide between day and night icons
		    				currentSunrise = cursor.getString(3);
		    				currentSunset = cursor.getString(4);
	
		    				// Only the hour before the colon is used. For example, 06:45 and 19:10
		    				// give 6 and 19, which are passed to isHourInRangeInZone with the
		    				// location's time zone. A value that does not start with a number
		    				// makes parseInt throw and ends the daily read.
		    				if(currentSunrise == null || currentSunset == null)
		    					isDay = true;
		    				else {
		    					String[] riseData = currentSunrise.split(":");
		    					int riseHour = Integer.parseInt(riseData[0]);
		    					String[] setData = currentSunset.split(":");
		    					int setHour = Integer.parseInt(setData[0]);
					
		    					isDay = helper.isHourInRangeInZone(riseHour, setHour, timeZone);
		    				}
		
		                	// Only layouts 6 and 8 show four further days. The rows directly after
		                	// today's row are taken, in cursor order, as days 1 to 4.
		                	if(layout == 6 || layout == 8) {
			    				// Long-term forecast
			    				// Loop from today to forecast the next days
			    				for(int i = 0; i < 4; i++) {
			                		// If the cursor runs out of rows, the next getInt throws,
			                		// which leaves the later days at 999.
			                		cursor.moveToNext();
			                		
			    				    if(i == 0) {
			    				    	// Day 1
			    				    	day1ConditionId = cursor.getInt(5);
			    		            	// Day names come from the calendar, advanced by one day
			    		            	// per row, and not from the row's date column. They use
			    		            	// the device's default locale. With the tomorrow fallback,
			    		            	// the calendar already starts one day ahead, matching the
			    		            	// shifted today.
			    		            	calendar.add(Calendar.DATE, 1);
			    	                	day1Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			    						day1HighTemp = cursor.getInt(1);
			    						if(tempUnit == 1)
			    							day1HighTemp = helper.fahrenheitToCelsius(day1HighTemp);
			    						day1LowTemp = cursor.getInt(2);
			    						if(tempUnit == 1)
			    							day1LowTemp = helper.fahrenheitToCelsius(day1LowTemp);
			    			        }
			    			        else 
			    			        	if (i == 1) {
			    			        		// Day 2
			    			        		day2ConditionId = cursor.getInt(5);
			    			        		calendar.add(Calendar.DATE, 1);
			    	                		day2Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			    			        		day2HighTemp = cursor.getInt(1);
			    			        		if(tempUnit == 1)
			    			        			day2HighTemp = helper.fahrenheitToCelsius(day2HighTemp);
			    			        		day2LowTemp = cursor.getInt(2);
			    			        		if(tempUnit == 1)
			    			        			day2LowTemp = helper.fahrenheitToCelsius(day2LowTemp);
			    			        	}
			    			        	else 
			    			        		if (i == 2) {
			    			        			// Day 3
			    			        			day3ConditionId = cursor.getInt(5);
			    			        			calendar.add(Calendar.DATE, 1);
			    	                			day3Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			    			        			day3HighTemp = cursor.getInt(1);
			    			        			if(tempUnit == 1)
			    			        				day3HighTemp = helper.fahrenheitToCelsius(day3HighTemp);
			    			        			day3LowTemp = cursor.getInt(2);
			    			        			if(tempUnit == 1)
			    			        				day3LowTemp = helper.fahrenheitToCelsius(day3LowTemp);
			    			        		}
			    			        		else 
			    			        			if(i == 3) {
			    			        				// Day 4
			    			        				day4ConditionId = cursor.getInt(5);
			    			        				calendar.add(Calendar.DATE, 1);
			    	                				day4Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			    			        				day4HighTemp = cursor.getInt(1);
			    			        				if(tempUnit == 1)
			    			        					day4HighTemp = helper.fahrenheitToCelsius(day4HighTemp);
			    			        				day4LowTemp = cursor.getInt(2);
			    			        				if(tempUnit == 1)
			    			        					day4LowTemp = helper.fahrenheitToCelsius(day4LowTemp);
			    			        			}
			    			    }
		                	}
		        		}
					}
					catch(Exception ex) {
					}
					finally {
						if(cursor != null) cursor.close();
					}
				}
				
				// City name
            	if(layout == 5) {
                	Bitmap cityNameBitmap = helper.renderText(context, cityName, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
    				rvs.setImageViewBitmap(R.id.CityName, cityNameBitmap);
            	}
            	else {
                	Bitmap cityNameBitmap = helper.renderText(context, cityName, colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    				rvs.setImageViewBitmap(R.id.CityName, cityNameBitmap);
            	}

                // Current temperature
            	String tempStr = "---";
            	String unit = "";
            	// The degree sign is added only to a real value, so a missing temperature shows a
            	// plain ---.
            	if(temp != 999) {
            		tempStr = Integer.valueOf(temp).toString();
            		unit = "\u00B0";
            	}

            	// Fixed text size for layouts 4 and 5
            	if(layout == 4 || layout == 5) {
                	Bitmap currentTempBitmap = helper.renderText(context, tempStr + unit, colorStyle, 24, typeface, false, shadow == 1);
    				rvs.setImageViewBitmap(R.id.CurrentTemperature, currentTempBitmap);
            	}
            	else {
                	Bitmap currentTempBitmap = helper.renderText(context, tempStr + unit, colorStyle, helper.largeTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentTemperature, currentTempBitmap);    		
            	}
				
            	// Image (not on layout 3)
            	if(layout != 3)
            		rvs.setImageViewUri(R.id.CurrentWeatherImage, helper.getWeatherIconUri(context, currentConditionId, weatherIconsStyle, isDay));

		    	// Condition
		    	if(layout == 2 || layout == 3 || layout == 7) {
		    		Bitmap weatherDetailsBmp = helper.renderText(context, currentConditions, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.WeatherCondition, weatherDetailsBmp);
				}
				
				// Today's range (High - Low)
				if(layout == 1 || layout == 2 || layout == 6 || layout == 7 || layout == 8) {
                	// Layout 8 puts low and high together in one small text in CurrentTempHigh,
                	// for example 12° / 21°. Layouts 1, 2, 6 and 7 draw high and low as separate
                	// medium texts. A side that stayed 999 shows ---.
                	String hi = "---", lo = "---";
                	
                	if(todayHigh != 999) {
                		hi = Integer.valueOf(todayHigh).toString() + "\u00B0";
                	}
                	
                	if(todayLow != 999) {
                		lo = Integer.valueOf(todayLow).toString() + "\u00B0";
                	}
            		if (layout == 8) {
            			Bitmap currentTempHiBmp = helper.renderText(context, lo + " / " + hi, colorStyle, helper.smallTextSize, typeface, false, shadow == 1);
            			rvs.setImageViewBitmap(R.id.CurrentTempHigh, currentTempHiBmp);
            		} else {
            			Bitmap currentTempHiBmp = helper.renderText(context, hi, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
            			rvs.setImageViewBitmap(R.id.CurrentTempHigh, currentTempHiBmp);
                	
            			Bitmap currentTempLoBmp = helper.renderText(context, lo, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
            			rvs.setImageViewBitmap(R.id.CurrentTempLow, currentTempLoBmp);
            		}
					
                	// Arrows
                	rvs.setInt(R.id.A1, "setColorFilter", Color.parseColor(colorStyle));
                	// Color.parseColor throws on a colorStyle it cannot read. The swallowing catch
                	// then skips every weather view that comes after this point.
                	rvs.setInt(R.id.A2, "setColorFilter", Color.parseColor(colorStyle));
		    	}
		    	
		    	// Sunrise, sunset
		    	if(layout == 4 || layout == 5 || layout == 7) {
                	// Sunrise and sunset are drawn as they are stored in today's daily row, or as
                	// --- when that row was not read.
                	Bitmap currentSunriseBmp = helper.renderText(context, currentSunrise, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentSunrise, currentSunriseBmp);
                	rvs.setInt(R.id.CurrentSunriseIcon, "setColorFilter", Color.parseColor(colorStyle));
                	
                	Bitmap currentSunsetBmp = helper.renderText(context, currentSunset, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentSet, currentSunsetBmp);
                	rvs.setInt(R.id.CurrentSunsetIcon, "setColorFilter", Color.parseColor(colorStyle));
		    	}
		    	
		    	// Other details
		    	if(layout == 5 || layout == 6 || layout == 7) {
		    		// The pressure text, already converted and carrying its unit label, is drawn
		    		// into the views whose IDs are named FeelsLike.
		    		Bitmap currentWindBmp = helper.renderText(context, currentWind, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentWind, currentWindBmp);
                	rvs.setInt(R.id.CurrentWindIcon, "setColorFilter", Color.parseColor(colorStyle));
                	
                	Bitmap currentPressureBmp = helper.renderText(context, currentPressure, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentFeelsLike, currentPressureBmp);
                	rvs.setInt(R.id.CurrentFeelsLikeIcon, "setColorFilter", Color.parseColor(colorStyle));
                	
		    		Bitmap currentHumidityBmp = helper.renderText(context, currentHumidity, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.CurrentHumidity, currentHumidityBmp);
                	rvs.setInt(R.id.CurrentHumidityIcon, "setColorFilter", Color.parseColor(colorStyle));
		    	}
            	
            	// Make the weather panel (this and the long-term forecast) activate the weather intent
            	try {
                	// The request code is the location ID. Widgets for different locations
                	// therefore get separate PendingIntents, and FLAG_UPDATE_CURRENT does not
                	// overwrite one location's LOCATION extra with another's.
                	Intent weatherIntent = new Intent(context, ActivityWeather.class);
                	weatherIntent.putExtra("LOCATION", locationId);
            		PendingIntent weatherPendingIntent = PendingIntent.getActivity(context, locationId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		
					if(customSettings == 0) {
						// The same weather intent is attached to CurrentWeatherInfo on every
						// layout, to CurrentWeatherImage on layout 7, to CurrentWeatherInfo2 on
						// layouts 1, 2 and 5, and to LongtermForecast on layouts 6 and 7 further
						// down.
						rvs.setOnClickPendingIntent(R.id.CurrentWeatherInfo, weatherPendingIntent);
						
						if(layout == 7)
							rvs.setOnClickPendingIntent(R.id.CurrentWeatherImage, weatherPendingIntent);
						
						if(layout == 1 || layout == 2 || layout == 5)
							rvs.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, weatherPendingIntent);
					}
            		
    				// Each forecast column shows an icon, a day name and low / high, for example
    				// 8° / 17°. All four icons use the current isDay value rather than one per
    				// day. Only layout 8 also labels the current column with the today string.
    				if(layout == 6 || layout == 8) {
    					if (layout == 8) {
    		            	Bitmap forecastTitleToday6Bmp = helper.renderText(context, context.getString(R.string.details_tab_today), colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    						rvs.setImageViewBitmap(R.id.WeatherDayShort0, forecastTitleToday6Bmp);
    					}
    					
                    	rvs.setImageViewUri(R.id.WeatherIcon1, helper.getWeatherIconUri(context, day1ConditionId, weatherIconsStyle, isDay));
                    	
    					Bitmap forecastTitle6Bmp = helper.renderText(context, day1Name, colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    					rvs.setImageViewBitmap(R.id.WeatherDayShort1, forecastTitle6Bmp);
                    	
                    	String day1His = "---", day1Los = "---";
                    	if(day1HighTemp != 999) day1His = Integer.valueOf(day1HighTemp).toString() + "\u00B0";
                    	if(day1LowTemp != 999) day1Los = Integer.valueOf(day1LowTemp).toString() + "\u00B0";
                    	
    					Bitmap forecastTemp6Bmp = helper.renderText(context, day1Los + " / " + day1His, colorStyle, helper.smallTextSize, typeface, false, shadow == 1);
    					rvs.setImageViewBitmap(R.id.TempHi1, forecastTemp6Bmp);
                    	
                    	rvs.setImageViewUri(R.id.WeatherIcon2, helper.getWeatherIconUri(context, day2ConditionId, weatherIconsStyle, isDay));
                    	
    					Bitmap forecastTitle26Bmp = helper.renderText(context, day2Name, colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    					rvs.setImageViewBitmap(R.id.WeatherDayShort2, forecastTitle26Bmp);
                    	
                    	String day2His = "---", day2Los = "---";
                    	if(day2HighTemp != 999) day2His = Integer.valueOf(day2HighTemp).toString() + "\u00B0";
                    	if(day2LowTemp != 999) day2Los = Integer.valueOf(day2LowTemp).toString() + "\u00B0";
                    	
    					Bitmap forecastTemp26Bmp = helper.renderText(context, day2Los + " / " + day2His, colorStyle, helper.smallTextSize, typeface, false, shadow == 1);
    					rvs.setImageViewBitmap(R.id.TempHi2, forecastTemp26Bmp);
                    	
                    	rvs.setImageViewUri(R.id.WeatherIcon3, helper.getWeatherIconUri(context, day3ConditionId, weatherIconsStyle, isDay));
                    	
    					Bitmap forecastTitle36Bmp = helper.renderText(context, day3Name, colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    					rvs.setImageViewBitmap(R.id.WeatherDayShort3, forecastTitle36Bmp);
                    	
                    	String day3His = "---", day3Los = "---";
                    	if(day3HighTemp != 999) day3His = Integer.valueOf(day3HighTemp).toString() + "\u00B0";
                    	if(day3LowTemp != 999) day3Los = Integer.valueOf(day3LowTemp).toString() + "\u00B0";
                    	
    					Bitmap forecastTemp36Bmp = helper.renderText(context, day3Los + " / " + day3His, colorStyle, helper.smallTextSize, typeface, false, shadow == 1);
    					rvs.setImageViewBitmap(R.id.TempHi3, forecastTemp36Bmp);
                    	
                    	rvs.setImageViewUri(R.id.WeatherIcon4, helper.getWeatherIconUri(context, day4ConditionId, weatherIconsStyle, isDay));
                    	
    					Bitmap forecastTitle46Bmp = helper.renderText(context, day4Name, colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
    					rvs.setImageViewBitmap(R.id.WeatherDayShort4, forecastTitle46Bmp);
                    	
                    	String day4His = "---", day4Los = "---";
                    	if(day4HighTemp != 999) day4His = Integer.valueOf(day4HighTemp).toString() + "\u00B0";
                    	if(day4LowTemp != 999) day4Los = Integer.valueOf(day4LowTemp).toString() + "\u00B0";
                    	
    					Bitmap forecastTemp46Bmp = helper.renderText(context, day4Los + " / " + day4His, colorStyle, helper.smallTextSize, typeface, false, shadow == 1);
    					rvs.setImageViewBitmap(R.id.TempHi4, forecastTemp46Bmp);
    				}
                	
            		if(customSettings == 0 && (layout == 6 || layout == 7))
            			rvs.setOnClickPendingIntent(R.id.LongtermForecast, weatherPendingIntent);
                }
				catch(Exception ex) {
				}
			}
            catch(Exception ex) {
            }

            // Local time for the clock and date
            calendar = Calendar.getInstance();

            // Calculate world clock offset (if needed)
            if(worldClock == 1 && timeZone != null) {
            	// The world clock shifts the local calendar by the difference between the two
            	// zones' current offsets, so that local calendar fields read the location's time.
            	// For example, a location at UTC+2 seen from a device at UTC-5 adds 7 hours.
            	// TimeZone treats an unknown ID as GMT, so GMT's offset is used in that case.
            	try {				
            		TimeZone tz_world = TimeZone.getTimeZone(timeZone);
    	        	int offset_world = tz_world.getOffset(calendar.getTimeInMillis());
    	        	TimeZone tz_local = TimeZone.getDefault();
    	        	int offset_local = tz_local.getOffset(calendar.getTimeInMillis());
    	        	calendar.add(Calendar.MILLISECOND, offset_world - offset_local);
            	}
            	catch(Exception ex) {
            	}
            }

            // Clock (layouts 1 to 5)
			if((layout >= 1 && layout <= 5)) {
				// Clock background
				rvs.setImageViewUri(R.id.ClockBackground, helper.getThemeImageUri(context, "widget_clock_bg", clockBackgroundStyle, "cbg/", true));
				// The clock background uses the same transparency-to-alpha conversion as the
				// widget background.
				rvs.setInt(R.id.ClockBackground, "setAlpha", (int)((clockBackgroundTransparency / 100f) * 255f));
				
	            	// Clock
					int min = calendar.get(Calendar.MINUTE);
					int hour;
	    			// 24-hour mode hides the AM/PM view. 12-hour mode fills it with the AM or PM
	    			// image from the numbers theme and makes it visible again.
	    			if(clock24 == 1) {
	    				hour = calendar.get(Calendar.HOUR_OF_DAY);
	    				rvs.setViewVisibility(R.id.AMPMLabel, View.GONE);
	    			}
	    			else {
	    				hour = calendar.get(Calendar.HOUR);
	    				if(hour == 0) hour = 12; // 00.00 displayed as 12.00 AM
	    				int amPm = calendar.get(Calendar.AM_PM);
	    				if(amPm == Calendar.AM)
	    					rvs.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_am", numbersStyle, "nmb/", false));
	    				else
	    					rvs.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_pm", numbersStyle, "nmb/", false));
	    				
	    				rvs.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
	    			}

	    			// Separator is always visible
	    			rvs.setImageViewUri(R.id.Separator, helper.getThemeImageUri(context, "number_space", numbersStyle, "nmb/", false));
	    			
			        // Minutes 2
	    			int min2 = min % 10;
	    			// Each number is split into tens and ones digits. For example, minute 47 gives
	    			// min1 4 and min2 7.
	    			int min1 = min / 10;
			        RemoteViews minute2 = null;
			        String currentNumber = "number_" + Integer.toString(min2);
					// In an animated digit, Element_2 holds the new digit and Element_1 holds the
					// digit it replaces. The minute's ones digit changes every minute, so it is
					// built animated on every render, with 0 wrapping back to 9.
					if(clockAnimation > 0) {
						minute2 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
						minute2.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
						int prevMin2 = min2 - 1;
						if(prevMin2 == -1) prevMin2 = 9;
						String prevNumber = "number_" + Integer.toString(prevMin2);
						minute2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, prevNumber, numbersStyle, "nmb/", false));
					}
					else {
						minute2 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
						minute2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
					}
				
					// Each container is emptied before its new digit view is added, so repeated
					// updates do not stack children in it.
					rvs.removeAllViews(R.id.Minute2);
					rvs.addView(R.id.Minute2, minute2);
					
			        // Minutes 1
			        RemoteViews minute1 = null;
			        currentNumber = "number_" + Integer.toString(min1);
					// The minute's tens digit changes only when the ones digit is 0. At 12:40 the
					// previous digit is 3, and at :00 the previous 0 wraps to 5 for the 59 before
					// it.
					if(clockAnimation > 0 && min2 == 0) {
						minute1 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
						minute1.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
						int prevMin1 = min1 - 1;
						if(prevMin1 == -1) prevMin1 = 5;
						String prevNumber = "number_" + Integer.toString(prevMin1);
						minute1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, prevNumber, numbersStyle, "nmb/", false));
					}
					else {
						minute1 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
						minute1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
					}
					
					rvs.removeAllViews(R.id.Minute1);
					rvs.addView(R.id.Minute1, minute1);
				
			        // Hours 2
	    			int hour2 = hour % 10;
	    			int hour1 = hour / 10;
			        RemoteViews hour2Image = null;
			        currentNumber = "number_" + Integer.toString(hour2);
					if(clockAnimation > 0 && min1 == 0 && min2 == 0) {
						hour2Image = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
						hour2Image.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
						// At a full hour, the previous ones digit is (hour - 1) % 10, so 14:00
						// shows 3 turning into 4. In 24-hour mode, hour 0 would give -1 and is set
						// to 3, coming from 23. In 12-hour mode, hour 1 would give 0 and is set to
						// 2, coming from 12.
						int prevHour2 = (hour - 1) % 10;
				    	if(clock24 == 1) {
				    		if(hour == 0)
				    			prevHour2 = 3;
				    	}
				    	else {
		            		if(hour == 1)
		            			prevHour2 = 2;
				    	}
	    				
						String prevNumber = "number_" + Integer.toString(prevHour2);
						hour2Image.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, prevNumber, numbersStyle, "nmb/", false));
					}
					else {
						hour2Image = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
						hour2Image.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
					}

					rvs.removeAllViews(R.id.Hour2);
					rvs.addView(R.id.Hour2, hour2Image);
					
			        // Hours 1
	    			if(shortClock == 1 && hour1 == 0)
	    				rvs.setViewVisibility(R.id.Hour1, View.GONE);
	    			else {
	    				// With shortClock, a zero tens digit is dropped by hiding the whole Hour1
	    				// container, so 9:05 is shown instead of 09:05.
	    				rvs.setViewVisibility(R.id.Hour1, View.VISIBLE);
	    				
	    				RemoteViews hour1Image = null;
	    				currentNumber = "number_" + Integer.toString(hour1);
	    				
	    				// Set when the tens digit of the hour changes at this transition
						boolean firstDigitChanges = false;
						// The hour's tens digit changes when the ones digit rolls to 0: at 10, 20
						// and 00 in 24-hour mode, and at 10 in 12-hour mode. In 12-hour mode it
						// also changes at 1 o'clock, when 12 becomes 01.
						if(clock24 == 1 && hour2 == 0)
							firstDigitChanges = true;
						else
							if(hour2 == 0 || (clock24 != 1 && hour1 == 0 && hour2 == 1)) firstDigitChanges = true;
						
						if(clockAnimation > 0 && min1 == 0 && min2 == 0 && firstDigitChanges == true) {
							hour1Image = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
							hour1Image.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
							// The previous tens digit is (hour - 1) / 10, so 20:00 gives 1. Hour 0
							// in 24-hour mode is set to 2 (from 23), and hour 1 in 12-hour mode to
							// 1 (from 12). Hour 10 in short 12-hour mode is set to -1, which hides
							// Element_1 because 9 o'clock showed no tens digit.
							int prevHour1 = (hour - 1) / 10;
					    	if(clock24 == 1) {
					    		if(hour == 0)
					    			prevHour1 = 2;
					    	}
					    	else {
				        		if(hour == 1)
				        			prevHour1 = 1;
				        		else
				        			if(hour == 10 && shortClock == 1)
				        				prevHour1 = -1; // we don't show 00 in short 12h format (09 -> 10 transition)
					    	}

		    				if(prevHour1 != -1) {
		    					String prevNumber = "number_" + Integer.toString(prevHour1);
		    					hour1Image.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, prevNumber, numbersStyle, "nmb/", false));
		    				}
		    				else
		    					hour1Image.setViewVisibility(R.id.Element_1, View.GONE);
	    				}
	    				else {
		    				// Outside a tens-digit change at a full hour, or with animation off,
		    				// the single-element layout shows only the current digit.
		    				hour1Image = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
		    				hour1Image.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, currentNumber, numbersStyle, "nmb/", false));
	    				}
	    				
	    				rvs.removeAllViews(R.id.Hour1);
	    				rvs.addView(R.id.Hour1, hour1Image);
	    			}
	    			
					// For the clock, interactions values 1 and 3 switch setClickIntent to false
					// with a null URI instead of true with the widget URI. Values 2 and 3 do the
					// same for the date below.
					if(customSettings == 0) {
						if(interactions != 3 && interactions != 1)
							helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rvs, true, appWidgetUri, widgetLock);
						else
							helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rvs, false, null, widgetLock);
					}
			}
			
			// Date (layouts 1 to 5)
			if(layout >= 1 && layout <= 5) {
				if(layout == 3) {
					// Layout 3 splits the date into three texts in the default locale: %1$td is
					// the two-digit day of the month, %1$tA the full weekday name and %1$tB the
					// full month name.
					Bitmap dateNumberBmp = helper.renderText(context, String.format(Locale.getDefault(), "%1$td", calendar), colorStyle, helper.largeTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.DateNumber, dateNumberBmp);
					
					Bitmap dateDayBmp = helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", calendar), colorStyle, helper.mediumTextSize, typeface, true, shadow == 1);
					rvs.setImageViewBitmap(R.id.DateDay, dateDayBmp);
					
					Bitmap dateMonthBmp= helper.renderText(context, String.format(Locale.getDefault(), "%1$tB", calendar), colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.DateMonth, dateMonthBmp);
				}
				else {
					// Other layouts format the date with the pattern that helper.getDateFormat
					// gives for the stored or preview code. It is applied to the same calendar as
					// the clock, including any world-clock shift.
					String dateString = new SimpleDateFormat(dateFormatStyle, Locale.getDefault()).format(calendar.getTime());
					Bitmap dateBmp = helper.renderText(context, dateString, colorStyle, helper.mediumTextSize, typeface, false, shadow == 1);
					rvs.setImageViewBitmap(R.id.Date, dateBmp);
				}
				
				if(customSettings == 0) {
					if(interactions != 3 && interactions != 2)
						helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rvs, true, appWidgetUri, widgetLock);
					else
						helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rvs, false, null, widgetLock);	
				}
			}
			
			if(layout == 4 || layout == 5) {
            	// Layouts 4 and 5 show battery text and an icon at size 24. Outside preview mode,
            	// a tap opens the system's power usage summary screen.
            	helper.setBatteryTextAndIconUri(context, rvs, batteryStyle, true, typeface, colorStyle, 24, shadow == 1);
            	if(customSettings == 0) {
	            	Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
	            	PendingIntent batteryPendingIntent = PendingIntent.getActivity(context, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            	rvs.setOnClickPendingIntent(R.id.BatteryWrapper, batteryPendingIntent);
            	}
			}

			return rvs;
		}
		catch(Throwable e) {
			throw e;
		}
	}
}
