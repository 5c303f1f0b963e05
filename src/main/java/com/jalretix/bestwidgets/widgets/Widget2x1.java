/*
 * Drives a 2x1 home-screen widget whose content is chosen by a features code stored per widget in
 * the widget table. The provider callbacks do not draw: updateWidgets joins the stored codes of
 * the given widgets, then enqueues UpdateService work and schedules the TimeReceiver alarm. The
 * static buildViews is the drawing entry point, for either a widget URI or preview settings. It
 * reads or seeds the features code, maps it to a TYPE_ constant and hands off to
 * buildViewsForType. That method assembles the RemoteViews from the widget row, the settings row,
 * the location row, forecast rows and the current time.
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
 * Widget 2x1 provider.
 */
public class Widget2x1 extends AppWidgetProvider {

	// Action that triggers an update of a single widget
	public static String updateAction = "";

	// Alarm intent, canceled when the last widget is removed
	private PendingIntent alarmIntent = null;

	// Widget types, chosen from the features string
	private static final int TYPE_BATTERY = 1;
	/**
	 * Each type value pairs with one exact features string tested in buildViews: "b", "c", "cb",
	 * "cd", "cdw", "d1", "d2" and "w" map to 1 through 8 in declaration order.
	 */
	private static final int TYPE_CLOCK = 2;
	private static final int TYPE_CLOCK_BATTERY = 3;
	private static final int TYPE_CLOCK_DATE = 4;
	private static final int TYPE_CLOCK_DATE_WEATHER = 5;
	private static final int TYPE_DATE_LARGE = 6;
	private static final int TYPE_DATE_SMALL = 7;
	private static final int TYPE_WEATHER = 8;

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Make sure the alarm is canceled when last widget is removed
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The minute alarm serves every size: it stops once no widget is left
		alarmIntent = TimeReceiver.getAlarmIntent(context);
		// Both conditions must hold: getAlarmIntent may return null, and hasWidgets keeps the
		// shared alarm alive while widgets of other sizes still need it.
		if (alarmIntent != null && !TimeReceiver.hasWidgets(context))
			alarmManager.cancel(alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled, so only the custom action is handled below. A missing "ID"
		// extra makes it update widget 0.
		super.onReceive(context, intent);
		// Check if we need to update the widget
		if (updateAction.equals(intent.getAction())) {
			// Update the widget with the given ID
			updateWidgets(context,
					new int[] { intent.getIntExtra("ID", 0) });
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Update widget
		updateWidgets(context, appWidgetIds);
	}

	/**
	 * Updates the widgets.
	 * 
	 * @param context
	 *            The application context.
	 * @param appWidgetIds
	 *            The widget IDs.
	 */
	public void updateWidgets(Context context, int[] appWidgetIds) {
		// Needed only to look up every ID of this provider when the caller passes null.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		// Get the widget IDs
		if (appWidgetIds == null)
			appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context, Widget2x1.class));

		// The URI of each ID in turn
		Uri appWidgetUri = null;
		// Get the widget features, joined so that every widget's features decide what is refreshed
		// below. With an empty array no query is made.
		String features = "";
		// One resolver and one cursor variable serve the whole loop; each iteration's cursor is
		// closed in the finally block before the next query.
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;

		// Each ID becomes a row URI under AppWidgetsContract, matching the rows that onDeleted
		// removes.
		for (int i : appWidgetIds) {
			appWidgetUri = ContentUris.withAppendedId(
					AppWidgetsContract.CONTENT_URI, i);

			try {
				if (appWidgetUri != null)
					c = resolver.query(appWidgetUri, widgetProjection, null, null,
							null);
				// Column 6 is "features" in widgetProjection. Codes append in ID order, so rows
				// "cd" and "w" give "cdw", which triggers both the weather job and the alarm. Once
				// a null column sets features to null, later rows are not appended because of the
				// features != null test.
				if (c != null && c.moveToFirst() && features != null) {
					features = c.isNull(6) ? null : features + c.getString(6);
				}
			} catch (Exception e) {
			} finally {
				// The finally block closes the cursor even when the query or read threw, and the
				// empty catch drops any such failure, so one bad row does not stop the loop.
				if (c != null)
					c.close();
			}
		}

		// Unread or missing rows leave "" here, which contains none of the feature letters, so
		// nothing is enqueued or scheduled. Only a row whose features column is null reaches the
		// else branch. Both branches use job ID 1000 and skip enqueueing while
		// UpdateService.isUpdating is set.
		if (features != null) {
			// Update weather if the widget shows it
			if (features.contains("w") && !UpdateService.isUpdating)
				JobIntentService.enqueueWork(
                        context,
                        UpdateService.class,
                        1000,
                        new Intent(context, UpdateService.class));

			// Check if we're showing the clock, date or battery
			if (features.contains("c") || features.contains("d")
					|| features.contains("b")) {
				// Any of the letters c, d or b needs minute ticks, so a single alarm covers clock,
				// date and battery widgets.
				TimeReceiver.scheduleNextAlarm(context);
			}
		} else {
			// No features stored, update everything
			if (!UpdateService.isUpdating)
				JobIntentService.enqueueWork(
                        context,
                        UpdateService.class,
                        1000,
                        new Intent(context, UpdateService.class));
			// The alarm is scheduled here even while UpdateService.isUpdating blocks the job.
			TimeReceiver.scheduleNextAlarm(context);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Delete widget settings from database
		ContentResolver resolver = context.getContentResolver();

		// Each removed widget's settings row is deleted by ID; duplicate IDs only repeat a delete.
		for (final int appWidgetId : appWidgetIds) {
			Uri uri = ContentUris.withAppendedId(
					AppWidgetsContract.CONTENT_URI, appWidgetId);
			resolver.delete(uri, null, null);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Passes every current ID of this provider, so the first placed widget goes through the
		// same job and alarm logic as onUpdate.
		super.onEnabled(context);
		// Initialize widget
		updateWidgets(context, AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, Widget2x1.class)));
	}

	// Projections
	private static final String widgetProjection[] = new String[] { // Widget
																	// setting
																	// projection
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
			"widget_lock" };

	// Projections
	private static final String timeZoneProjection[] = new String[] { // Time
																		// zone
																		// projection
			"time_zone" };
	/**
	 * Read from settings row 0, column 0; a value of 1 makes buildViewsForType convert forecast
	 * temperatures.
	 */
	private static final String tempUnitProjection[] = new String[] { // Temp
																		// unit
																		// projection
			"temp_unit" };
	/**
	 * Column 0 is the hourly temperature and column 1 the condition code passed to
	 * getWeatherIconUri.
	 */
	private static final String currentWeatherProjection[] = new String[] { // Current
																			// weather
																			// projection
			"temp",
			"conditions_code" };
	/**
	 * Indices 0 to 3 are read as high, low, sunrise and sunset; sunrise and sunset are expected as
	 * "HH:mm"-style text.
	 */
	private static final String dailyForecastProjection[] = new String[] { // Daily
																			// forecast
																			// projection
			"tempHigh",
			"tempLow",
			"sunrise",
			"sunset" };

	/**
	 * Builds the layout for the widget.
	 * 
	 * @param context
	 *            The application context.
	 * @param appWidgetUri
	 *            The widget URI.
	 * @param widgetSettings
	 *            The widget settings.
	 * @return The RemoteViews layout for the widget.
	 */
	public static RemoteViews buildViews(Context context, Uri appWidgetUri,
			PreviewSettings widgetSettings) {
		// Get the widget type, empty if it can't be read
		String features = "";
		// Without preview settings the code comes from the widget row; with them the stored row is
		// not read.
		if (widgetSettings == null) {
			ContentResolver resolver = context.getContentResolver();
			Cursor c = null;

			try {
				c = resolver.query(appWidgetUri, widgetProjection, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					// If the query fails or finds no row, features stays "", matches no type and
					// the loading layout is shown.
					features = c.getString(6);
				}
			} catch (Exception e) {
			} finally {
				if (c != null)
					c.close();
			}
		} else {
			features = widgetSettings.features;
		}

		// Build the widget views
		RemoteViews views = null;
		try {
			// No features stored yet, store the default ones
			if (features == null) {
				// A null code is replaced by the helper's default element for this size, and its
				// layout ID and code are written to the row so later builds find them.
				WidgetHelper helper = new WidgetHelper();
				String widgetName = helper.getDefaultElementLabel("Widget2x1", context);
				int layoutId = helper.getElementLayoutId(widgetName, "Widget2x1", context);
				features = helper.toElementCode(widgetName, context);

				ContentValues values = new ContentValues();
				values.clear();

				// Set the layout ID
				values.put("layout", layoutId);
				// Both the preview and the stored path write to appWidgetUri here, so a preview
				// with a null code also updates that row.
				values.put("features", features);

				ContentResolver resolver = context.getContentResolver();
				// The update runs before dispatch, so the default code is used right away in the
				// same call.
				resolver.update(appWidgetUri, values, null, null);
			}

			// Check type and build appropriate views
			if (features.contentEquals("b")) {
				// contentEquals needs an exact match: "cdw" chooses TYPE_CLOCK_DATE_WEATHER, not
				// TYPE_CLOCK_DATE, and any unknown code falls to the loading layout.
				views = buildViewsForType(context, appWidgetUri, TYPE_BATTERY,
						widgetSettings);
			} else if (features.contentEquals("c")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_CLOCK,
						widgetSettings);
			} else if (features.contentEquals("cb")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_CLOCK_BATTERY,
						widgetSettings);
			} else if (features.contentEquals("cd")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_CLOCK_DATE,
						widgetSettings);
			} else if (features.contentEquals("cdw")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_CLOCK_DATE_WEATHER,
						widgetSettings);
			} else if (features.contentEquals("d1")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_DATE_LARGE,
						widgetSettings);
			} else if (features.contentEquals("d2")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_DATE_SMALL,
						widgetSettings);
			} else if (features.contentEquals("w")) {
				views = buildViewsForType(context, appWidgetUri, TYPE_WEATHER,
						widgetSettings);
			} else {
				// Show empty layout while loading
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_loading);
			}
		} catch (WidgetException e) {
			// Location was removed
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_location_removed);
			// The config activity gets the widget URI as data and a LOCATION_REMOVED flag, so
			// tapping the widget opens configuration for this widget.
			Intent configIntent = new Intent(context, ActivityConfig.class);
			configIntent.setData(appWidgetUri);
			configIntent.putExtra("LOCATION_REMOVED", true);
			// Request code 0 is shared, but the intent data differs per widget URI, so each widget
			// gets its own PendingIntent.
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Only the whole-widget click is set, since the location-removed layout replaces every
			// other element.
			views.setOnClickPendingIntent(R.id.widget, intent);
		} catch (Exception e) {
			// Any other failure while building, such as a bad color string or a missing layout,
			// also falls back to the loading layout.
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_loading);
		}

		return views;
	}

	/**
	 * Builds the layout for the widget depending on its type.
	 * 
	 * @param context
	 *            The application context.
	 * @param uri
	 *            The widget URI.
	 * @param type
	 *            The widget type (one of the TYPE_ constants).
	 * @param widgetSettings
	 *            The widget settings.
	 * @return The RemoteViews layout for the widget.
	 * @throws WidgetException
	 *             Thrown if the widget's location was removed.
	 */
	private static RemoteViews buildViewsForType(Context context, Uri uri,
			int type, PreviewSettings widgetSettings) throws WidgetException {
		// Parameters to create the final RemoteViews layout
		int layoutId = 0, interactions = 0, clock24 = 0, smallClock = 0, locationId = 0;
		// interaction1 drives the clock tap and interaction2 the date tap; both stay empty in
		// previews.
		String interaction1 = "", interaction2 = "", dateFormat;
		// Text color defaults to "#303030" when neither preview settings nor a stored row supply
		// one.
		String backgroundId = "", clockBackgroundId = "", clockId = "", weatherId = "", batteryId = "", colorId = "#303030", fontId = "";
		// clockAnimation defaults to 1, so digit animation is on unless a stored or preview value
		// sets it to 0 or below.
		int background = 0, clockBackground = 0, showTimezone = 0, clockAnimation = 1;
		boolean isLocked = false;
		boolean shadow = false;
		String timeZone = null;

		WidgetHelper widgetHelper = new WidgetHelper();
		// Date format 0 is used when no row or preview supplies a format index.
		dateFormat = widgetHelper.getDateFormat(0);

		// Get the widget layout
		boolean customLayout = widgetSettings != null;

		// Get the time zone
		Calendar calendar = Calendar.getInstance();

		// Get the temperature unit ( metric/imperial )
		int tempUnit = 0;
		// 999 marks "no temperature"; it passes through unchanged until a forecast row is read,
		// and the display then shows "---".
		int temp = 999;
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;

		try {
			c = resolver.query(ContentUris.withAppendedId(
					SettingsContract.CONTENT_URI, 0), tempUnitProjection, null,
					null, null);
			if (c != null && c.moveToFirst()) {
				tempUnit = c.getInt(0);
				if (tempUnit == 1) {
					// temp keeps the 999 "no forecast" marker, converted only once a forecast is read
					tempUnit = 1;
				} else {
					// Any unit value other than 1 is normalised to 0.
					tempUnit = 0;
					temp = 999;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		// The preview path takes every visual setting from PreviewSettings and clears
		// interactions, so no click handlers are attached later.
		if (customLayout) {
			layoutId = widgetSettings.layoutId;
			clock24 = widgetSettings.clock24;
			smallClock = widgetSettings.shortClock;
			dateFormat = widgetHelper.getDateFormat(widgetSettings.dateFormat);
			locationId = widgetSettings.location;

			backgroundId = widgetSettings.background;
			// Stored values are transparency percentages, so transparency 25 becomes 75 percent
			// opacity, later drawn as alpha (int)(255 * 0.75) = 191.
			background = 100 - widgetSettings.backgroundTransparency;

			clockAnimation = widgetSettings.clockAnimation;

			clockBackgroundId = widgetSettings.clock;
			clockBackground = 100 - widgetSettings.clockTransparency;

			clockId = widgetSettings.clockNumbers;
			weatherId = widgetSettings.weatherIcons;
			batteryId = widgetSettings.battery;
			colorId = widgetSettings.textColor;
			fontId = widgetSettings.font;
			shadow = widgetSettings.shadow;
			showTimezone = widgetSettings.worldClock;

			interaction1 = "";
			interaction2 = "";
			interactions = 0;

			// Get the time zone from the settings
			timeZone = widgetSettings.timeZone;
		} else {
			// Indices follow widgetProjection: 17 world_clock, 18 shadow, 19 date_format, 20
			// clock_animation and 21 widget_lock. If the row is missing or a read throws, the
			// defaults declared above remain.
			Cursor d = null;

			try {
				d = resolver.query(uri, widgetProjection, null, null,
						null);
				if (d != null && d.moveToFirst()) {
					locationId = d.getInt(0);
					clock24 = d.getInt(1);
					smallClock = d.getInt(7);
					interactions = d.getInt(2);
					interaction1 = d.getString(3);
					interaction2 = d.getString(4);
					layoutId = d.getInt(5);

					backgroundId = d.getString(8);
					background = 100 - d.getInt(9);
					clockBackgroundId = d.getString(10);
					clockBackground = 100 - d.getInt(11);
					clockId = d.getString(12);
					weatherId = d.getString(13);
					batteryId = d.getString(14);
					colorId = d.getString(15);
					fontId = d.getString(16);
					shadow = d.getInt(18) == 1;
					clockAnimation = d.getInt(20);
					dateFormat = widgetHelper.getDateFormat(d.getInt(19));

					showTimezone = d.getInt(17);
					isLocked = d.getInt(21) == 1;
				}
			} catch (Exception e) {
			} finally {
				if (d != null)
					d.close();
			}
		}

		Typeface typeface;
		// A single typeface from the font setting is reused for every rendered text bitmap below.
		typeface = widgetHelper.loadThemeTypeface(context, fontId);

		// The root layout comes from the stored or preview layout ID, which buildViews seeds for
		// new widgets.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		// Background clicks are wired only for real widgets, with the widget URI and lock flag
		// passed through.
		if (!customLayout)
			widgetHelper.setClickIntent(context, "", R.id.WidgetBackground, views, true,
					uri, isLocked);

		// Set background
		views.setImageViewUri(R.id.WidgetBackground,
				widgetHelper.getThemeImageUri(context, "widget_bg_small", backgroundId, "bkg/",
						true));
		// The same percent-to-alpha mapping applies here: 100 gives 255, fully opaque, and 0 gives
		// 0.
		views.setInt(R.id.WidgetBackground, "setAlpha",
				(int) (255 * (background / 100f)));

		// Get weather info, 999 means unknown
		int tempHigh = 999;
		int tempLow = 999;
		int weatherCode = 0;
		boolean isDaytime = true;

		// Fill in the weather details
		boolean showWeather = false;
		// Only the two types with "w" in their code query location and forecast data.
		if (type == TYPE_CLOCK_DATE_WEATHER || type == TYPE_WEATHER) {
			showWeather = true;
		}

		if (showWeather) {
			Cursor d = null;

			try {
				// The location row supplies the time zone used for the world clock shift and the
				// daytime check.
				d = resolver.query(ContentUris.withAppendedId(
						LocationsContract.CONTENT_URI, locationId),
						timeZoneProjection, null, null, null);
				if (d != null && d.moveToFirst()) {
					timeZone = d.getString(0);

					// No time zone shift for location 0
					if (locationId == 0) {
						showTimezone = 0;
					}
				} else {
					// The location doesn't exist anymore
					throw new WidgetException(null);
				}
			} catch (Exception e) {
				// Any failure while reading the location, including the missing-row throw above,
				// ends as a WidgetException, which buildViews turns into the location-removed
				// layout.
				throw new WidgetException("Location removed");
			} finally {
				if (d != null)
					d.close();
			}

			try {
				// Get current time
				Calendar currentTime = Calendar.getInstance();
				// Forecast days and hours are matched in GMT, so the lookup key is the GMT date
				// and GMT hour, not the device's local time.
				currentTime.setTimeZone(TimeZone.getTimeZone("GMT"));

				// Get day
				String currentDate = ForecastLoader.dateFormat.format(currentTime
						.getTime());
				// The ORDER BY text sorts rows by distance from the current GMT hour: at 14:00,
				// rows for hours 12 and 15 sort as 15 (distance 1) then 12 (distance 2), and the
				// first row is used.
				String[] whereArgs = new String[] { currentDate };

				// Get closest hour
				String[] sortArgs = new String[] { "ABS(hour - "
						+ String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY))
						+ ")" };

				// Try to get current weather
				d = resolver.query(ContentUris.withAppendedId(
						ForecastsContract.CONTENT_URI,
						locationId), currentWeatherProjection,
						"day=?", whereArgs,
						sortArgs[0]);
				// Only the closest-hour row is read; its condition code picks the weather icon.
				if (d != null && d.moveToFirst()) {
					temp = d.getInt(0);

					// Get the proper temperature unit
					if (tempUnit == 1) {
						temp = widgetHelper.fahrenheitToCelsius(temp);
					}

					weatherCode = d.getInt(1);
					d.close();
				} else {
					// There's no weather for today, try the first hour of
					// the next day
					currentTime.add(Calendar.DAY_OF_YEAR, 1);
					// When today has no rows, the next GMT day is tried, sorted by distance from
					// hour 0, so its earliest hour is used; whereArgs now holds that next day for
					// the daily query too.
					currentDate = ForecastLoader.dateFormat.format(currentTime.getTime());
					whereArgs = new String[] { currentDate };

					sortArgs = new String[] { "ABS(hour - "
							+ String.valueOf(0) + ")" };

					if (d != null)
						d.close();
					d = resolver.query(ContentUris.withAppendedId(
							ForecastsContract.CONTENT_URI,
							locationId),
							currentWeatherProjection,
							"day=?", whereArgs,
							sortArgs[0]);
					if (d != null && d.moveToFirst()) {
						temp = d.getInt(0);

						// Get the proper temperature unit
						if (tempUnit == 1) {
							temp = widgetHelper.fahrenheitToCelsius(temp);
						}

						weatherCode = d.getInt(1);
						d.close();
					} else {
						// Something went wrong
						weatherCode = 0;
					}
				}

				// Try to get the day's long-term forecast
				if (d != null)
					d.close();
				// The daily forecast is matched on the same date key as the hourly lookup, today
				// or the fallback next day.
				d = resolver.query(ContentUris.withAppendedId(
						LongTermForecastsContract.CONTENT_URI,
						locationId),
						dailyForecastProjection,
						"date=?",
						whereArgs, null);
				if (d != null && d.moveToFirst()) {
					String sunrise = d.getString(2);
					String sunset = d.getString(3);

					if (sunrise != null && sunset != null) {
						// Only the hour part before the first colon is used, so "06:45" gives 6.
						// isDaytime stays true when either time is missing.
						String[] sunriseArray = sunrise.split(":");
						String[] sunsetArray = sunset.split(":");

						isDaytime = widgetHelper.isHourInRangeInZone(
								Integer.parseInt(sunriseArray[0]),
								Integer.parseInt(sunsetArray[0]), timeZone);
					}

					// High and low are only shown in the weather-only layout, so other types skip
					// reading them.
					if (type == TYPE_WEATHER) {
						// Get high and low temp in the proper unit
						tempHigh = d.getInt(0);
						if (tempUnit == 1) {
							tempHigh = widgetHelper.fahrenheitToCelsius(tempHigh);
						}
						tempLow = d.getInt(1);
						if (tempUnit == 1) {
							tempLow = widgetHelper.fahrenheitToCelsius(tempLow);
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (d != null)
					d.close();
			}

			// Set weather image
			try {
				views.setImageViewUri(R.id.CurrentWeatherImage,
						widgetHelper.getWeatherIconUri(context, weatherCode, weatherId,
								isDaytime));

				// Set open weather pending events
				Intent openWeatherIntent = new Intent(context,
						ActivityWeather.class);
				openWeatherIntent.putExtra("LOCATION", locationId);
				// The location ID is used as request code because extras do not make
				// PendingIntents distinct; widgets for different locations therefore open their
				// own weather screen.
				PendingIntent pendingOpenWeatherIntent = PendingIntent
						.getActivity(context,
								locationId,
								openWeatherIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				if (!customLayout)
					views.setOnClickPendingIntent(R.id.CurrentWeatherInfo,
							pendingOpenWeatherIntent);

				if (type == TYPE_WEATHER) {
					// Set temperature texts, an unknown value shows "---"
					String weatherTemp = "---";
					// A temperature of 23 becomes "23°"; the 999 marker keeps "---".
					if (temp != 999) {
						weatherTemp = Integer.toString(temp) + '\u00B0';
					}
					views.setImageViewBitmap(R.id.CurrentTemperature,
							widgetHelper.renderText(context, weatherTemp, colorId,
									widgetHelper.largeTextSize, typeface, false, shadow));

					weatherTemp = "---";
					if (tempHigh != 999) {
						weatherTemp = Integer.toString(tempHigh) + '\u00B0';
					}
					views.setImageViewBitmap(R.id.CurrentTempHigh,
							widgetHelper.renderText(context, weatherTemp, colorId,
									widgetHelper.smallTextSize, typeface, false, shadow));

					views.setImageViewBitmap(R.id.CurrentTempLow,
							widgetHelper.renderText(context,
									tempLow != 999 ? Integer.toString(tempLow) + '\u00B0' : "---",
									colorId, widgetHelper.smallTextSize, typeface, false, shadow));

					views.setOnClickPendingIntent(R.id.CurrentWeatherInfo2,
							pendingOpenWeatherIntent);

					// A1 and A2 are tinted with the text color, so a color string that
					// Color.parseColor rejects throws into the catch here, after the texts are
					// set.
					views.setInt(R.id.A1, "setColorFilter", Color.parseColor(colorId));
					views.setInt(R.id.A2, "setColorFilter", Color.parseColor(colorId));
				}
			} catch (Exception e) {
			}

		}

		// The world clock shift runs only with a time zone, which the preview settings or the
		// location query supply. Location 0 had showTimezone cleared above.
		if (showTimezone == 1 && timeZone != null) {
			try {
				// Adds the zone difference so that calendar fields, read in the device zone, show
				// the location's wall time: a UTC+2 location on a UTC+0 device adds 7,200,000 ms.
				calendar.add(
						Calendar.MILLISECOND,
						TimeZone.getTimeZone(timeZone).getOffset(
								calendar.getTimeInMillis())
								- TimeZone.getDefault().getOffset(
										calendar.getTimeInMillis()));
			} catch (Exception e) {
			}
		}

		// Fill date and clock
		// Clock
		if (type == TYPE_CLOCK || type == TYPE_CLOCK_BATTERY || type == TYPE_CLOCK_DATE
				|| type == TYPE_CLOCK_DATE_WEATHER) {
			// Set clock background
			views.setImageViewUri(R.id.ClockBackground, widgetHelper.getThemeImageUri(context,
					"widget_clock_bg_small", clockBackgroundId, "cbg/", true));
			// The clock background opacity uses the same percent-to-alpha mapping as the widget
			// background.
			views.setInt(R.id.ClockBackground, "setAlpha",
					(int) (255 * (clockBackground / 100f)));

			// Set clock
			int minute = calendar.get(Calendar.MINUTE);
			int hour;
			// In 24-hour mode the AM/PM image is hidden; in 12-hour mode Calendar.HOUR gives 0 for
			// twelve o'clock, so it is shown as 12.
			if (clock24 == 1) {
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				views.setViewVisibility(R.id.AMPMLabel, View.GONE);
			} else {
				hour = calendar.get(Calendar.HOUR);
				if (hour == 0)
					hour = 12;

				if (calendar.get(Calendar.AM_PM) == Calendar.AM)
					views.setImageViewUri(R.id.AMPMLabel,
							widgetHelper.getThemeImageUri(context, "number_am", clockId,
									"nmb/", false));
				else
					views.setImageViewUri(R.id.AMPMLabel,
							widgetHelper.getThemeImageUri(context, "number_pm", clockId,
									"nmb/", false));

				views.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
			}

			// Separator
			views.setImageViewUri(R.id.Separator,
					widgetHelper.getThemeImageUri(context, "number_space", clockId,
							"nmb/", false));

			// Minutes
			int lastNumber = minute % 10;
			// Minute 37 splits into firstNumber 3 and lastNumber 7, each drawn from a themed
			// "number_N" image.
			int firstNumber = minute / 10;

			String number = "number_" + Integer.toString(lastNumber);
			RemoteViews element;
			// Animated layouts hold the new digit in Element_2 and the previous one in Element_1;
			// the previous of 0 wraps to 9, as in 59 to 00.
			if (clockAnimation > 0) {
				element = new RemoteViews(context.getPackageName(),
						widgetHelper.getClockAnimationLayout(clockAnimation));
				element.setImageViewUri(R.id.Element_2,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
				element.setImageViewUri(
						R.id.Element_1,
						widgetHelper.getThemeImageUri(
								context,
								"number_"
										+ Integer
												.toString(((lastNumber - 1) == -1) ? 9
														: (lastNumber - 1)),
								clockId, "nmb/", false));
			} else {
				element = new RemoteViews(context.getPackageName(),
						R.layout.widget_clock_element_none);
				element.setImageViewUri(R.id.Element_1,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
			}
			// Children are removed before adding, so repeated updates replace the digit instead of
			// stacking views in the container.
			views.removeAllViews(R.id.Minute2);
			views.addView(R.id.Minute2, element);

			number = "number_" + Integer.toString(firstNumber);
			// The tens digit animates only when the ones digit just wrapped to 0, and its previous
			// of 0 is 5, as in 59 to 00.
			if (clockAnimation > 0 && lastNumber == 0) {
				element = new RemoteViews(context.getPackageName(),
						widgetHelper.getClockAnimationLayout(clockAnimation));
				element.setImageViewUri(R.id.Element_2,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
				element.setImageViewUri(
						R.id.Element_1,
						widgetHelper.getThemeImageUri(
								context,
								"number_"
										+ Integer
												.toString(((firstNumber - 1) == -1) ? 5
														: (firstNumber - 1)),
								clockId, "nmb/", false));
			} else {
				element = new RemoteViews(context.getPackageName(),
						R.layout.widget_clock_element_none);
				element.setImageViewUri(R.id.Element_1,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
			}
			views.removeAllViews(R.id.Minute1);
			views.addView(R.id.Minute1, element);

			// Hours, animated only when the minute turns to 00
			int lastHourNumber = hour % 10;
			int firstHourNumber = hour / 10;

			number = "number_" + Integer.toString(lastHourNumber);
			// The hour ones digit animates only at minute 00.
			if (clockAnimation > 0 && firstNumber == 0 && lastNumber == 0) {
				element = new RemoteViews(context.getPackageName(),
						widgetHelper.getClockAnimationLayout(clockAnimation));
				element.setImageViewUri(R.id.Element_2,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));

				// Java's % keeps the sign, so in 24-hour mode hour 0 would give -1 and is set to
				// 3, from 23. In 12-hour mode hour 1 follows 12, so the previous digit is 2.
				int previousNumber = (hour - 1) % 10;
				if (clock24 == 1) {
					if (hour == 0)
						previousNumber = 3;
				} else {
					if (hour == 1)
						previousNumber = 2;
				}
				element.setImageViewUri(R.id.Element_1,
						widgetHelper.getThemeImageUri(context, "number_"
								+ Integer.toString(previousNumber), clockId,
								"nmb/", false));
			} else {
				element = new RemoteViews(context.getPackageName(),
						R.layout.widget_clock_element_none);
				element.setImageViewUri(R.id.Element_1,
						widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
			}
			views.removeAllViews(R.id.Hour2);
			views.addView(R.id.Hour2, element);

			// With the short clock a leading zero hour digit is hidden, so 09:05 shows as 9:05.
			if (smallClock == 1 && firstHourNumber == 0) {
				// Small clock, remove the first number
				views.setViewVisibility(R.id.Hour1, View.GONE);
			} else {
				// Normal clock
				views.setViewVisibility(R.id.Hour1, View.VISIBLE);
				number = "number_" + Integer.toString(firstHourNumber);

				// Whether the first hour digit may change with this hour
				boolean firstDigitChanges = false;
				// The tens digit of the hour changes at 24-hour 10, 20 and 00, at 12-hour 10 and
				// at 12-hour 1, which follows 12.
				if (clock24 == 1 && lastHourNumber == 0) {
					firstDigitChanges = true;
				} else if (lastHourNumber == 0
						|| (clock24 != 1 && firstHourNumber == 0 && lastHourNumber == 1)) {
					firstDigitChanges = true;
				}

				if (clockAnimation > 0 && firstNumber == 0 && lastNumber == 0
						&& firstDigitChanges) {
					element = new RemoteViews(context.getPackageName(),
							widgetHelper.getClockAnimationLayout(clockAnimation));
					element.setImageViewUri(
							R.id.Element_2,
							widgetHelper.getThemeImageUri(context, number, clockId, "nmb/",
									false));

					// -1 hides the previous digit
					int previousNumber;
					// In 24-hour mode (hour - 1) / 10 gives the previous tens digit: hour 20 gives
					// 1 and hour 10 gives 0. Hour 0 follows 23, so it is set to 2.
					if (clock24 == 1) {
						previousNumber = (hour - 1) / 10;
						if (hour == 0)
							previousNumber = 2;
					} else {
						// In 12-hour mode hour 1 follows 12, so the previous tens digit is 1. At
						// hour 10 with the short clock the previous hour 9 had no tens digit, so
						// -1 hides Element_1.
						previousNumber = (hour - 1) / 10;
						if (hour == 1)
							previousNumber = 1;
						else if (hour == 10 && smallClock == 1)
							previousNumber = -1;
					}
					if (previousNumber != -1) {
						element.setImageViewUri(R.id.Element_1,
								widgetHelper.getThemeImageUri(context,
										"number_" + Integer.toString(previousNumber),
										clockId, "nmb/", false));
					} else {
						element.setViewVisibility(R.id.Element_1, View.GONE);
					}
				} else {
					element = new RemoteViews(context.getPackageName(),
							R.layout.widget_clock_element_none);
					element.setImageViewUri(R.id.Element_1,
							widgetHelper.getThemeImageUri(context, number, clockId, "nmb/", false));
				}
				views.removeAllViews(R.id.Hour1);
				views.addView(R.id.Hour1, element);
			}

			// Set open clock pending events
			if (!customLayout) {
				// Interaction values 1 and 3 route the clock tap through the other setClickIntent
				// form, passing false and no widget URI; other values pass true and the URI.
				if (interactions != 3 && interactions != 1) {
					widgetHelper.setClickIntent(context, interaction1, R.id.TimeElement,
							views, true, uri, isLocked);
				} else {
					widgetHelper.setClickIntent(context, interaction1, R.id.TimeElement,
							views, false, null, isLocked);
				}
			}
		}

		// Date
		if (type == TYPE_CLOCK_DATE || type == TYPE_CLOCK_DATE_WEATHER) {
			// dateFormat is a SimpleDateFormat pattern from getDateFormat, applied to the possibly
			// zone-shifted calendar in the default locale.
			views.setImageViewBitmap(R.id.Date, widgetHelper.renderText(context,
					new SimpleDateFormat(dateFormat, Locale.getDefault())
							.format(calendar.getTime()), colorId,
					widgetHelper.mediumTextSize, typeface, false, shadow));

			// Set open date pending events
			if (!customLayout) {
				// For the date, values 2 and 3 select the form without the widget URI, mirroring
				// values 1 and 3 for the clock.
				if (interactions != 3 && interactions != 2) {
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp, views,
							true, uri, isLocked);
				} else {
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp, views,
							false, null, isLocked);
				}
			}
		}
		// "%1$td" formats the day of month with two digits, so the 5th renders as "05" at size 60.
		if (type == TYPE_DATE_LARGE || type == TYPE_DATE_SMALL) {
			// Large date
			views.setImageViewBitmap(
					R.id.DateNumber,
					widgetHelper.renderText(context,
							String.format(Locale.getDefault(), "%1$td", calendar),
									colorId, 60, typeface, false, shadow));

			// The large date adds the full weekday ("%1$tA") and full month name ("%1$tB") in the
			// default locale.
			if (type == TYPE_DATE_LARGE) {
				// Large date's day and month
				views.setImageViewBitmap(
						R.id.DateDay,
						widgetHelper.renderText(context, String.format(Locale.getDefault(),
								"%1$tA", calendar), colorId, widgetHelper.smallTextSize, typeface, false, shadow));
				views.setImageViewBitmap(
						R.id.DateMonth,
						widgetHelper.renderText(context, String.format(Locale.getDefault(),
								"%1$tB", calendar), colorId, widgetHelper.smallTextSize, typeface, false, shadow));
			}

			// The small date shows only the abbreviated month ("%1$tb") at size 40 beside the day
			// number.
			if (type == TYPE_DATE_SMALL) {
				// Short month name
				views.setImageViewBitmap(
						R.id.DateMonth,
						widgetHelper.renderText(context, String.format(Locale.getDefault(),
								"%1$tb", calendar), colorId, 40, typeface, false, shadow));
			}

			// Set open date pending events
			if (!customLayout) {
				// Both date containers get the same handler, since the date layouts use DateStamp
				// and DateStamp2.
				if (interactions != 3 && interactions != 2) {
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp,
							views, true, uri, isLocked);
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp2,
							views, true, uri, isLocked);
				} else {
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp,
							views, false, null, isLocked);
					widgetHelper.setClickIntent(context, interaction2, R.id.DateStamp2,
							views, false, null, isLocked);
				}
			}
		}


		// Battery information
		if (type == TYPE_BATTERY || type == TYPE_CLOCK_BATTERY) {
			// The battery-only layout uses text size 24, while the clock-and-battery layout uses
			// the helper's small text size.
			if(type == TYPE_BATTERY) {
				widgetHelper.setBatteryTextAndIconUri(context, views, batteryId, true,
						typeface, colorId, 24, shadow);
			}

			if(type == TYPE_CLOCK_BATTERY) {
				widgetHelper.setBatteryTextAndIconUri(context, views, batteryId, true,
						typeface, colorId, widgetHelper.smallTextSize, shadow);
			}

			// Open the battery usage summary on click
			if (!customLayout) {
				// Request code 0 with an action-only intent gives every battery widget the same
				// PendingIntent, which opens the system battery usage summary.
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						new Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.BatteryWrapper, pi);
			}
		}

		return views;
	}
}
