/*
 * Renders a one-row home screen widget that shows a clock, date, battery level and weather in one
 * of eight arrangements, and keeps its background work running. The update, enable and refresh
 * callbacks all go through updateWidgets, which reads each widget's stored feature code from the
 * content provider and either enqueues the weather UpdateService job, schedules the TimeReceiver
 * alarm, or both. buildViews maps a feature code to a layout type, saving a default theme first
 * when none is stored, and hands off to buildLayout. buildLayout reads the unit setting, the
 * widget row or preview settings, the location and the forecasts, then fills the background,
 * weather, animated clock digits, date and battery views. Passing preview settings skips the
 * stored row and every click intent.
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
import com.jalretix.bestwidgets.utils.PreviewSettings;
import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.utils.WidgetException;
import com.jalretix.bestwidgets.utils.ForecastLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Widget5x1 extends AppWidgetProvider {

	/**
	 * The index comments are the positions the cursor getters below read, so inserting or
	 * reordering a column shifts every read; for example, the feature code is always read at index
	 * 6.
	 */
	private static final String[] settingsColumns = {/*0*/"loc_id", /*1*/"clock24", /*2*/"interactions", 
		/*3*/"clock_interaction", /*4*/"date_interaction",/*5*/"layout", /*6*/"features", /*7*/"shortclock",
		/*8*/"background", /*9*/"background_transparency", /*10*/"clock", /*11*/"clock_transparency", 
		/*12*/"clock_numbers", /*13*/"weather_icons", /*14*/"battery", /*15*/"color", /*16*/"font", 
		/*17*/"world_clock", /*18*/"shadow", /*19*/"date_format", /*20*/"clock_animation", /*21*/"widget_lock"};
	/**
	 * The same positional rule holds for these projections: time_zone is read at 0 and city at 1,
	 * temp at 0, and the daily conditions code at 5.
	 */
	private static final String[] locationColumns = {/*0*/"time_zone", /*1*/"city"};
	private static final String[] unitColumns = {/*0*/"temp_unit"};
	private static final String[] hourlyForecastColumns = {/*0*/"temp", /*1*/"conditions_code"};
	private static final String[] dailyForecastColumns = {/*0*/"date", /*1*/"tempHigh", /*2*/"tempLow", 
		/*3*/"sunrise", /*4*/"sunset", /*5*/"conditions_code"};
	/**
	 * onReceive compares this with each incoming action, and a match refreshes only the widget
	 * whose id is in the "ID" extra.
	 */
	public static String refreshAction = "";
	private PendingIntent alarmIntent = null;

	/**
	 * This runs when the last instance of this provider is removed; the settings rows are deleted
	 * separately in onDeleted.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The minute alarm serves every size: it stops once no widget is left
		alarmIntent = TimeReceiver.getAlarmIntent(context);
		// Both a found alarm intent and no remaining widgets are required, so the alarm keeps
		// running while any widget of another size is still placed.
		if (alarmIntent != null && !TimeReceiver.hasWidgets(context)) {
			alarmManager.cancel(alarmIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget broadcasts first, so onUpdate, onDeleted and
		// the other callbacks still fire.
		super.onReceive(context, intent);
		if (refreshAction.equals(intent.getAction())) {
			int[] extra = new int[1];
			// A missing extra yields INVALID_APPWIDGET_ID, which is passed on as a one-element id
			// array.
			extra[0] = intent.getIntExtra("ID", AppWidgetManager.INVALID_APPWIDGET_ID);
			updateWidgets(context, extra);
		}
	}

	/**
	 * No RemoteViews are pushed here; it only starts the background work that updateWidgets
	 * selects.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetIds);
	}

	/**
	 * Reads the stored feature strings of all the widgets, joined, and starts only the background
	 * work they need. A null id array means every placed instance of this provider.
	 */
	public void updateWidgets(Context context, int[] appWidgetIds) {
		Cursor c = null;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget5x1.class));
		}
		Uri appWidgetUri = null;
		ContentResolver cr = context.getContentResolver();
		// Feature codes of all rows are concatenated, e.g. "cd1" and "w2" give "cd1w2", so the
		// letter tests below see the needs of every widget at once.
		String features = "";
		for (int appWidgetId : appWidgetIds) {
			appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
			try {
				if (appWidgetUri != null)
					c = cr.query(appWidgetUri, settingsColumns, null, null, null);
				// Once a row with null features makes the string null, later rows are no longer
				// appended and the result stays null.
				if (c != null && c.moveToFirst() && features != null) {
					features = c.isNull(6) ? null : features + c.getString(6);
				}
			} catch (Exception ignored) {
			} finally {
				if (c != null)
					c.close();
			}
		}
		// A row whose features are null gets both the weather update and the time alarm. Missing
		// rows or failed queries leave the string empty, so nothing is started.
		if (features != null) {
			// Job id 1000 must stay the same for every enqueue of UpdateService, as
			// JobIntentService requires. The isUpdating flag keeps a second job from being queued
			// while one is running.
			if (features.contains("w") && !UpdateService.isUpdating)
				JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
			// Any c, d or b letter needs the alarm: "w1" starts only the weather job, "cdb" only
			// the alarm, and "cdw1" both.
			if (features.contains("c") || features.contains("d") || features.contains("b"))
				TimeReceiver.scheduleNextAlarm(context);
		}
		else {
			if (!UpdateService.isUpdating)
				JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
			TimeReceiver.scheduleNextAlarm(context);
		}
	}

	/**
	 * Each removed widget's settings row is deleted so its stored theme and location do not
	 * outlive it.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		ContentResolver cr = context.getContentResolver();
		for (int appWidgetId : appWidgetIds) {
			Uri appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
			cr.delete(appWidgetUri, null, null);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// The first instance of this provider has just been placed, so every current id is
		// refreshed; this is the same as passing null to updateWidgets.
		super.onEnabled(context);
		updateWidgets(context, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget5x1.class)));
	}

	/**
	 * Builds the full view for one widget and always returns a RemoteViews, never throwing. With
	 * preview settings the stored row is not queried. A null feature code stores the default theme
	 * into appWidgetUri, whichever source supplied it.
	 */
	public static RemoteViews buildViews(Context context, Uri appWidgetUri, PreviewSettings settings) {
		String features;
		RemoteViews rv;
		if (settings == null) {
			ContentResolver cr = context.getContentResolver();
			Cursor c = null;
			try {
				c = cr.query(appWidgetUri, settingsColumns, null, null, null);
				if (c != null && c.moveToFirst()) {
					// A NULL column yields null here and triggers the default-theme step below.
					features = c.getString(6);
				}
				else
					features = "";
			} catch (Exception ignored) {
				features = "";
			} finally {
				if (c != null)
					c.close();
			}
		}
		else {
			features = settings.features;
		}
		try {
			// No features stored yet: fall back to the default theme and save it
			if (features == null) {
				WidgetHelper helper = new WidgetHelper();
				String label = helper.getDefaultElementLabel("Widget5x1", context);
				int layout = helper.getElementLayoutId(label, "Widget5x1", context);
				String code = helper.toElementCode(label, context);
				ContentValues values = new ContentValues();
				values.clear();
				values.put("layout", layout);
				values.put("features", code);
				ContentResolver cr = context.getContentResolver();
				// The write must come before buildLayout, because buildLayout inflates its
				// RemoteViews from the stored layout column.
				cr.update(appWidgetUri, values, null, null);
				features = code;
			}
			// Matching is exact and case-sensitive. The type numbers gate the sections of
			// buildLayout: 1 to 6 draw the clock, 1 to 5 the date, 3 and 6 the battery, 4 to 8 the
			// weather, and 8 also the four-day forecast.
			if (features.contentEquals("cd1"))
				rv = buildLayout(context, appWidgetUri, 1, settings);
			else if(features.contentEquals("cd2"))
				rv = buildLayout(context, appWidgetUri, 2, settings);
			else if (features.contentEquals("cdb"))
				rv = buildLayout(context, appWidgetUri, 3, settings);
			else if (features.contentEquals("cdw1"))
				rv = buildLayout(context, appWidgetUri, 4, settings);
			else if (features.contentEquals("cdw2"))
				rv = buildLayout(context, appWidgetUri, 5, settings);
			else if (features.contentEquals("cwb"))
				rv = buildLayout(context, appWidgetUri, 6, settings);
			else if (features.contentEquals("w1"))
				rv = buildLayout(context, appWidgetUri, 7, settings);
			else if (features.contentEquals("w2"))
				rv = buildLayout(context, appWidgetUri, 8, settings);
			else
				rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		} catch (WidgetException e) {
			// WidgetException comes from the location lookup in buildLayout. The tap opens
			// ActivityConfig with the widget URI as data, and since PendingIntent matching
			// includes data, each widget keeps its own intent despite request code 0.
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);
			Intent intent = new Intent(context, ActivityConfig.class);
			intent.setData(appWidgetUri);
			intent.putExtra("LOCATION_REMOVED", true);
			rv.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			// Any other failure, including one inside the helper, shows the loading layout instead
			// of leaving the widget unchanged.
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		}
		return rv;
	}

	/**
	 * Defaults are set first so that a missing row or failed query still yields a drawable view.
	 * WidgetException is thrown only for the weather types 4 to 8, when the location row cannot be
	 * read.
	 */
	private static RemoteViews buildLayout(Context context, Uri appWidgetUri, int layoutType, PreviewSettings settings) throws WidgetException {
		RemoteViews rv;
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		WidgetHelper helper = new WidgetHelper();

		String clock, battery, color, font, dateFormat, dateInteraction, clockInteraction,
				background, timeZone, cityName, weatherIcons, numbers;
		int layout, clockAlpha, bkgAlpha, animType, tempMin, tempMax, dayCode1, dayCode2, dayCode3, dayCode4,
				interactions, locationID, tempInt, weatherCode, unit, worldClock, clock24Hr, shortLabel;
		boolean shadows, isLocked, isDayTime = true;

		clock = "";
		// This hex text colour is used until settings or the stored row replace it; parseColor
		// below requires a valid colour string.
		color = "#303030";
		clockAlpha = 0;
		bkgAlpha = 0;
		background = "";
		battery = "";
		numbers = "";
		weatherIcons = "";
		clockInteraction =  "";
		dateInteraction = "";
		shadows = false;
		timeZone = null;
		clock24Hr = 0;
		shortLabel = 0;
		interactions = 0;
		font =  "";
		layout = 0;
		tempMin = 999;
		tempMax = 999;
		isLocked = false;
		tempInt = 999;
		dayCode1 = 0;
		dayCode2 = 0;
		dayCode3 = 0;
		dayCode4 = 0;
		worldClock = 0;
		animType = 1;
		locationID = 0;
		weatherCode = 0;
		dateFormat = helper.getDateFormat(0);
		cityName = "";

		if (settings != null) {
			layout = settings.layoutId;
			clock24Hr = settings.clock24;
			shortLabel = settings.shortClock;
			dateFormat = helper.getDateFormat(settings.dateFormat);
			locationID = settings.location;
			background = settings.background;
			// Stored transparency is a percentage and is inverted to opacity, e.g. a transparency
			// of 30 gives 70.
			bkgAlpha = 100 - settings.backgroundTransparency;
			animType = settings.clockAnimation;
			clock = settings.clock;
			clockAlpha = 100 - settings.clockTransparency;
			numbers = settings.clockNumbers;
			weatherIcons = settings.weatherIcons;
			battery = settings.battery;
			color = settings.textColor;
			font = settings.font;
			shadows = settings.shadow;
			worldClock = settings.worldClock;
			timeZone = settings.timeZone;
		}
		// Previews set customLayout, and every click-intent step below is skipped under it, which
		// is why interactions, the lock flag and the interaction actions are not read from
		// settings.
		boolean customLayout = settings != null;

		// 999 marks a missing temperature
		boolean celsius = false;
		tempInt = 999;
		try {
			// The unit setting lives in settings row 0. A value of 1 selects Celsius, and each
			// forecast temperature read below is then converted from Fahrenheit.
			c = cr.query(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0), unitColumns, null, null, null);
			if (c != null && c.moveToFirst()) {
				unit = c.getInt(0);
				if (unit == 1) {
					celsius = true;
				}
				c.close();
			}
		} catch (Exception ignored) {
		} finally {
			if (c != null)
				c.close();
		}

		if (!customLayout) {
			try {
				// This uses the settingsColumns positions. Shadow and lock are stored as integers,
				// with 1 meaning true.
				c = cr.query(appWidgetUri, settingsColumns, null, null, null);
				if (c != null && c.moveToFirst()) {

					locationID = c.getInt(0);
					clock24Hr = c.getInt(1);
					shortLabel = c.getInt(7);
					interactions = c.getInt(2);
					clockInteraction = c.getString(3);
					dateInteraction = c.getString(4);
					layout = c.getInt(5);
					background = c.getString(8);
					bkgAlpha = 100 - c.getInt(9);
					clock = c.getString(10);
					clockAlpha = 100 - c.getInt(11);
					numbers = c.getString(12);
					weatherIcons = c.getString(13);
					battery = c.getString(14);
					color = c.getString(15);
					font = c.getString(16);
					shadows = c.getInt(18) == 1;
					animType = c.getInt(20);
					dateFormat = helper.getDateFormat(c.getInt(19));
					worldClock = c.getInt(17);
					isLocked = c.getInt(21) == 1;

					c.close();
				}
			} catch (Exception ignored) {
			} finally {
				if (c != null)
					c.close();
			}
		}

		// The typeface is loaded once and passed to every renderText call below.
		Typeface typeface = helper.loadThemeTypeface(context, font);
		// The layout id comes from the stored row or the preview settings, so that layout must
		// contain the view ids this method sets for its layout type.
		rv = new RemoteViews(context.getPackageName(), layout);

		if (!customLayout)
			helper.setClickIntent(context, "", R.id.WidgetBackground, rv, true, appWidgetUri, isLocked);
		rv.setImageViewUri(R.id.WidgetBackground, helper.getThemeImageUri(context, "widget_bg_small", background, "bkg/", true));
		// The opacity percentage becomes an alpha from 0 to 255, e.g. 70 gives (int)(255 × 0.70) =
		// 178.
		rv.setInt(R.id.WidgetBackground, "setAlpha", (int) (255 * (bkgAlpha/100f)));

		if (layoutType == 4 || layoutType == 5 || layoutType == 6 || layoutType == 7 || layoutType == 8) {

			try {
				// A missing row and a failed query both become WidgetException, including the
				// exception thrown inside the try, and buildViews turns it into the
				// location-removed view.
				c = cr.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationID), locationColumns, null, null, null);
				if (c != null && c.moveToFirst()) {
					timeZone = c.getString(0);
					cityName = c.getString(1);
					// Location id 0 always turns the world clock off, whatever the stored setting.
					if (locationID == 0)
						worldClock = 0;
					c.close();
				}
				else {
					throw new WidgetException(null);
				}
			} catch (Exception e) {
				throw new WidgetException("Location removed");
			} finally {
				if (c != null)
					c.close();
			}

			String conditionText, tempDayName1, tempDayName2, tempDayName3, tempDayName4;
			conditionText = "---";
			tempDayName1 = "---";
			tempDayName2 = "---";
			tempDayName3 = "---";
			tempDayName4 = "---";
			tempMin = 999;
			tempMax = 999;
			dayCode1 = 0;
			dayCode2 = 0;
			dayCode3 = 0;
			dayCode4 = 0;
			isDayTime = true;

			try {
				Calendar date = Calendar.getInstance();
				// Both the day key and the hour come from GMT, so the forecasts are matched
				// against GMT dates and hours rather than device time.
				date.setTimeZone(TimeZone.getTimeZone("GMT"));
				String today = ForecastLoader.dateFormat.format(date.getTime());
				c = cr.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationID),
						hourlyForecastColumns, "day=?",
						new String[]{today}, "ABS(hour - " + String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ")");
				if (c != null && c.moveToFirst()) {
					tempInt = c.getInt(0);
					if (celsius)
						tempInt = helper.fahrenheitToCelsius(tempInt);
					weatherCode = c.getInt(1);
					// The conditions code indexes the string array. A code past its end throws
					// into the catch below, which also skips the daily forecast reads.
					conditionText = context.getResources().getStringArray(R.array.weather_conditions)[weatherCode];
					c.close();
				}
				else {
					// Nothing for today yet: use the first hour of tomorrow
					date.add(Calendar.DAY_OF_YEAR, 1);
					today = ForecastLoader.dateFormat.format(date.getTime());
					if (c != null)
						c.close();
					c = cr.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationID),
							hourlyForecastColumns, "day=?",
							new String[]{today}, "ABS(hour - " + String.valueOf(0) + ")");
					if (c != null && c.moveToFirst()) {
						tempInt = c.getInt(0);
						if (celsius)
							tempInt = helper.fahrenheitToCelsius(tempInt);
						weatherCode = c.getInt(1);
						conditionText = context.getResources().getStringArray(R.array.weather_conditions)[weatherCode];
						c.close();
					}
					else {
						conditionText = "---";
						weatherCode = 0;
					}
				}

				if (c != null)
					c.close();
				c = cr.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationID),
						dailyForecastColumns, null, null, null);
				if (c != null && c.moveToFirst()) {
					// The scan stops at the row for the day key. If no row matches, it reads past
					// the last row and throws into the catch, which leaves the high and low at
					// 999.
					while (!c.getString(0).contentEquals(today)) {
						c.moveToNext();
					}
					tempMax = c.getInt(1);
					if (celsius)
						tempMax = helper.fahrenheitToCelsius(tempMax);
					tempMin = c.getInt(2);
					if (celsius)
						tempMin = helper.fahrenheitToCelsius(tempMin);
					String sunrise = c.getString(3);
					String sunset = c.getString(4);
					if (sunrise != null && sunset != null) {
						// Only the hour before the first colon is used, e.g. "06:45" gives 6. Day
						// or night then selects the icon variant through the location's time zone.
						int sunriseHour = Integer.parseInt(sunrise.split(":")[0]);
						int sunsetHour = Integer.parseInt(sunset.split(":")[0]);
						isDayTime = helper.isHourInRangeInZone(sunriseHour, sunsetHour, timeZone);
					}
					// The next four rows are labelled with the four following weekdays, so daily
					// rows must be stored one per day in ascending date order.
					if (layoutType == 8) {
						c.moveToNext();
						dayCode1 = c.getInt(5);
						date.add(Calendar.DAY_OF_YEAR, 1);
						// Weekday names come from the GMT calendar, starting the day after the
						// matched day, in the device locale.
						tempDayName1 = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
						c.moveToNext();
						dayCode2 = c.getInt(5);
						date.add(Calendar.DAY_OF_YEAR, 1);
						tempDayName2 = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
						c.moveToNext();
						dayCode3 = c.getInt(5);
						date.add(Calendar.DAY_OF_YEAR, 1);
						tempDayName3 = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
						c.moveToNext();
						dayCode4 = c.getInt(5);
						date.add(Calendar.DAY_OF_YEAR, 1);
						tempDayName4 = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
					}
				}
			} catch (Exception ignored) {
			} finally {
				if (c != null)
					c.close();
			}

			try {
				rv.setImageViewUri(R.id.CurrentWeatherImage, helper.getWeatherIconUri(context, weatherCode, weatherIcons, isDayTime));

				// 999 shows "---"; otherwise the text is the number with a degree sign, e.g. 21
				// gives "21°". Type 5 shows no temperature.
				String temp = "---";
				if (tempInt != 999)
					temp = Integer.valueOf(tempInt).toString() + "°";
				if (layoutType == 7 || layoutType == 8)
					rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, temp, color, helper.largeTextSize, typeface, false, shadows));
				if (layoutType == 6)
					rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, temp, color, helper.mediumTextSize, typeface, false, shadows));
				if (layoutType == 4)
					rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, temp, color, 40, typeface, false, shadows));

				if (layoutType == 5 || layoutType == 7)
					rv.setImageViewBitmap(R.id.CityName, helper.renderText(context, cityName, color, helper.mediumTextSize,
							typeface, true, shadows));
				if (layoutType == 7) {
					rv.setImageViewBitmap(R.id.WeatherCondition, helper.renderText(context, conditionText, color, helper.mediumTextSize, typeface, false, shadows));
					temp = "---";
					if (tempMax != 999)
						temp = Integer.valueOf(tempMax).toString() + "°";
					rv.setImageViewBitmap(R.id.CurrentTempHigh, helper.renderText(context, temp, color, helper.smallTextSize, typeface, false, shadows));
					rv.setImageViewBitmap(R.id.CurrentTempLow, helper.renderText(context,
							tempMin != 999 ? Integer.valueOf(tempMin).toString() + "°" : "---", color, helper.smallTextSize, typeface, false, shadows));

					// A1 and A2 are tinted with the text colour. An invalid colour throws here,
					// and the remaining weather views keep their layout defaults.
					rv.setInt(R.id.A1, "setColorFilter", Color.parseColor(color));
					rv.setInt(R.id.A2, "setColorFilter", Color.parseColor(color));
				}

				Intent intent = new Intent(context, ActivityWeather.class);
				intent.putExtra("LOCATION", locationID);
				// Intents that differ only in extras count as equal for PendingIntent, so using
				// the location id as the request code keeps one intent per location.
				// FLAG_UPDATE_CURRENT then refreshes the extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, locationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (!customLayout) {
					rv.setOnClickPendingIntent(R.id.CurrentWeatherInfo, pendingIntent);
					if (layoutType == 5 || layoutType == 7)
						rv.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, pendingIntent);
				}

				if (layoutType == 8) {
					rv.setImageViewUri(R.id.WeatherIcon1, helper.getWeatherIconUri(context, dayCode1, weatherIcons, isDayTime));
					rv.setImageViewBitmap(R.id.WeatherDayShort1, helper.renderText(context, tempDayName1, color,
							helper.smallTextSize, typeface, false, shadows));

					rv.setImageViewUri(R.id.WeatherIcon2, helper.getWeatherIconUri(context, dayCode2, weatherIcons, isDayTime));
					rv.setImageViewBitmap(R.id.WeatherDayShort2, helper.renderText(context, tempDayName2, color,
							helper.smallTextSize, typeface, false, shadows));

					rv.setImageViewUri(R.id.WeatherIcon3, helper.getWeatherIconUri(context, dayCode3, weatherIcons, isDayTime));
					rv.setImageViewBitmap(R.id.WeatherDayShort3, helper.renderText(context, tempDayName3, color,
							helper.smallTextSize, typeface, false, shadows));

					rv.setImageViewUri(R.id.WeatherIcon4, helper.getWeatherIconUri(context, dayCode4, weatherIcons, isDayTime));
					rv.setImageViewBitmap(R.id.WeatherDayShort4, helper.renderText(context, tempDayName4, color,
							helper.smallTextSize, typeface, false, shadows));

					if (!customLayout)
						rv.setOnClickPendingIntent(R.id.LongtermForecast, pendingIntent);
				}
			} catch (Exception ignored) {
			}
		}

		Calendar cl = Calendar.getInstance();
		// World clock: shift the local time to the location's time zone
		if (worldClock == 1 && timeZone != null) {
			try {
				// The offset is the location's UTC offset minus the device's, taken at the current
				// instant, e.g. a location at UTC+2 viewed from UTC+0 adds 7,200,000 ms. The shift
				// also applies to the date below.
				int offset = TimeZone.getTimeZone(timeZone).getOffset(cl.getTimeInMillis()) - TimeZone.getDefault().getOffset(cl.getTimeInMillis());
				cl.add(Calendar.MILLISECOND, offset);
			}catch (Exception ignored) {}
		}

		if (layoutType == 1 || layoutType == 2 || layoutType == 3 || layoutType == 4 || layoutType == 5 || layoutType == 6) {
			rv.setImageViewUri(R.id.ClockBackground, helper.getThemeImageUri(context, "widget_clock_bg_small", clock, "cbg/", true));
			rv.setInt(R.id.ClockBackground, "setAlpha", (int) (255 * (clockAlpha/100f)));

			int minute, minute_o, minute_t, hour, hour_o, hour_t;

			if (clock24Hr == 1) {
				hour = cl.get(Calendar.HOUR_OF_DAY);
				rv.setViewVisibility(R.id.AMPMLabel, View.GONE);
			}
			else {
				// HOUR runs from 0 to 11, so midnight and noon show as 12. An AM_PM value of 0
				// means AM.
				hour = cl.get(Calendar.HOUR);
				if (hour == 0)
					hour = 12;
				if (cl.get(Calendar.AM_PM) == 0)
					rv.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_am", numbers, "nmb/", false));
				else
					rv.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_pm", numbers, "nmb/", false));
				rv.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
			}

			rv.setImageViewUri(R.id.Separator, helper.getThemeImageUri(context, "number_space", numbers, "nmb/", false));

			minute = cl.get(Calendar.MINUTE);
			// The minute is split into digits, e.g. 47 gives ones 7 and tens 4.
			minute_o = minute % 10;
			minute_t = minute / 10;

			// Animated digits show the previous value in Element_1 and the new one in Element_2
			String name = "number_" + Integer.toString(minute_o);
			RemoteViews minute1;
			if (animType > 0) {
				minute1 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animType));
				minute1.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
				// The previous ones digit wraps from 0 back to 9, e.g. at :30 the digit animates
				// from 9 to 0.
				minute1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(minute_o-1 == -1 ? 9 : minute_o-1), numbers, "nmb/", false));
			}
			else {
				minute1 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				minute1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
			}
			rv.removeAllViews(R.id.Minute2);
			rv.addView(R.id.Minute2, minute1);
			name = "number_" + Integer.toString(minute_t);
			RemoteViews minute2;
			// The tens digit animates only when the ones digit is 0, that is, when the tens digit
			// has just changed. Its previous value wraps from 0 to 5, covering the change from :59
			// to :00.
			if (animType > 0 && minute_o == 0) {
				minute2 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animType));
				minute2.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
				minute2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(minute_t-1 == -1 ? 5 : minute_t-1), numbers, "nmb/", false));
			}
			else {
				minute2 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				minute2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
			}
			rv.removeAllViews(R.id.Minute1);
			rv.addView(R.id.Minute1, minute2);

			hour_o = hour % 10;
			hour_t = hour / 10;
			name = "number_" + Integer.toString(hour_o);
			RemoteViews hour1;
			// The hour ones digit animates only at minute 00. Its previous value is (hour-1)%10,
			// e.g. 10 gives 9, with wrap cases for 24-hour 0 (from 23, giving 3) and 12-hour 1
			// (from 12, giving 2).
			if (animType > 0 && minute_t == 0 && minute_o == 0) {
				hour1 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animType));
				hour1.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
				int previous = (hour-1)%10;
				if (clock24Hr == 1) {
					if (hour == 0) {
						previous = 3;
					}

				}
				else {
					if (hour == 1) {
						previous = 2;
					}
				}
				hour1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(previous), numbers, "nmb/", false));
			}
			else {
				hour1 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				hour1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
			}
			rv.removeAllViews(R.id.Hour2);
			rv.addView(R.id.Hour2, hour1);

			// With the short label on, a zero tens digit is hidden, so 9:05 shows a single hour
			// digit.
			if (shortLabel == 1 && hour_t == 0) {
				rv.setViewVisibility(R.id.Hour1, View.GONE);
			}
			else {
				rv.setViewVisibility(R.id.Hour1, View.VISIBLE);
				boolean firstDigitChanges = false;
				name = "number_" + Integer.toString(hour_t);
				// The tens digit has changed when the ones digit is 0 (10, 20, 0 in 24-hour time,
				// or 10 in 12-hour time) or at 12-hour 1, after 12.
				if (clock24Hr == 1 && hour_o == 0)
					firstDigitChanges = true;
				else if (hour_o == 0 || (clock24Hr != 1 && hour_t == 0 && hour_o == 1))
					firstDigitChanges = true;
				RemoteViews hour2;
				if (animType > 0 && minute_t == 0 && minute_o == 0 && firstDigitChanges) {
					hour2 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animType));
					hour2.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
					// The previous tens digit is (hour-1)/10. Wrap cases: 24-hour 0 comes from 23
					// (2), and 12-hour 1 comes from 12 (1). At 12-hour 10 with the short label, 9
					// had no tens digit shown, so -1 hides the old element and only the new 1
					// appears.
					int previous = (hour-1)/10;
					if (clock24Hr == 1) {
						if (hour == 0) {
							previous = 2;
						}

					}
					else {
						if (hour == 1) {
							previous = 1;
						}
						else if (hour == 10 && shortLabel == 1) {
							previous = -1;
						}
					}
					if (previous != -1) {
						hour2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(previous), numbers, "nmb/", false));
					}
					else {
						hour2.setViewVisibility(R.id.Element_1, View.GONE);
					}
				}
				else {
					hour2 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
					hour2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, name, numbers, "nmb/", false));
				}
				rv.removeAllViews(R.id.Hour1);
				rv.addView(R.id.Hour1, hour2);
			}

			if (!customLayout) {
				// The interactions value is 1 or 3 for the clock and 2 or 3 for the date, so 3
				// covers both. Those values call setClickIntent without the widget URI; any other
				// value passes true with the URI.
				if (interactions == 3 || interactions == 1)
					helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rv, false, null, isLocked);
				else
					helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rv, true, appWidgetUri, isLocked);
			}

		}

		if (layoutType == 1 || layoutType == 2 || layoutType == 3 || layoutType == 4 || layoutType == 5) {
			if (layoutType == 2) {
				// Type 2 splits the date into a full weekday name, a full month name and a
				// two-digit day of month, all from the possibly shifted calendar.
				rv.setImageViewBitmap(R.id.DateDay, helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", cl),
						color, helper.smallTextSize, typeface, true, shadows));
				rv.setImageViewBitmap(R.id.DateMonth, helper.renderText(context, String.format(Locale.getDefault(), "%1$tB", cl),
						color, helper.smallTextSize, typeface, false, shadows));
				rv.setImageViewBitmap(R.id.DateNumber, helper.renderText(context, String.format(Locale.getDefault(), "%1$td", cl),
						color, 55, typeface, false, shadows));
			} else {
				// The pattern comes from the stored date format index, defaulting to index 0, and
				// is formatted in the device locale.
				rv.setImageViewBitmap(R.id.Date, helper.renderText(context, new SimpleDateFormat(dateFormat, Locale.getDefault())
								.format(cl.getTime()), color, helper.mediumTextSize, typeface, false, shadows));
			}

			if (!customLayout) {
				if (interactions == 3 || interactions == 2)
					helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rv, false, null, isLocked);
				else
					helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rv, true, appWidgetUri, isLocked);
			}
		}

		if (layoutType == 3 || layoutType == 6) {
			// Type 3 draws the battery text at a fixed size of 40, and type 6 uses the medium
			// size.
			if (layoutType == 3)
				helper.setBatteryTextAndIconUri(context, rv, battery, true, typeface, color, 40, shadows);
			else
				helper.setBatteryTextAndIconUri(context, rv, battery, true, typeface, color, helper.mediumTextSize, shadows);
			if (!customLayout)
				rv.setOnClickPendingIntent(R.id.BatteryWrapper, PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), PendingIntent.FLAG_UPDATE_CURRENT));
		}

		return rv;
	}
}
