/*
 * Builds and refreshes a 4x1 home-screen widget. System callbacks and a custom broadcast choose
 * which widget ids to refresh. updateWidgets then reads each widget's stored feature code from a
 * content provider and uses it to decide whether to queue the weather job and schedule the clock
 * alarm. buildViews maps a feature code, taken from the provider row or from preview settings, to
 * one of eight layout numbers. buildLayout then fills a RemoteViews with background, weather,
 * clock digits, date and battery for that number, attaching click handlers only when no preview
 * settings are passed.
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

public class Widget4x1 extends AppWidgetProvider {

	/* @formatter:off */
	private static final String[] widgetColumns = new String[] {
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
	 * Read by position in buildLayout: index 0 is the location's time zone ID and index 1 is the
	 * city name drawn in layouts 5 and 7.
	 */
	private static final String[] locationColumns = new String[] {
			"time_zone",
			"city",
	};
	/**
	 * Its single column is compared with 1. Only a stored value of 1 switches forecast
	 * temperatures to Celsius.
	 */
	private static final String[] unitColumns = new String[] {
			"temp_unit",
	};	
	/**
	 * Index 0 is a Fahrenheit temperature, converted when Celsius is chosen. Index 1 is a
	 * condition code that indexes the weather_conditions string array.
	 */
	private static final String[] hourlyColumns = new String[] {
			"temp",
			"conditions_code",
	};	
	/**
	 * Index 0 is matched against the formatted forecast date string. Indexes 1 and 2 are
	 * Fahrenheit high and low, 3 and 4 are "HH:..." sunrise and sunset strings, and 5 is the
	 * condition code used for the four-day row.
	 */
	private static final String[] dailyColumns = new String[] {
			"date",
			"tempHigh",
			"tempLow",
			"sunrise",
			"sunset",
			"conditions_code",
	};

	/* @formatter:on */

	public static String updateAction = "";

	// Alarm
	private PendingIntent alarmIntent = null;

	/**
	 * Runs when the last instance of this provider is removed. A null result from getAlarmIntent
	 * skips the cancel call entirely.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The minute alarm serves every size: it stops once no widget is left
		alarmIntent = TimeReceiver.getAlarmIntent(context);
		if (alarmIntent != null && !TimeReceiver.hasWidgets(context)) {
			am.cancel(alarmIntent);
		}
	}

	/**
	 * super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled
	 * and onDisabled first. A broadcast whose action equals updateAction then refreshes only the
	 * single id it carries. A null action never matches, because equals(null) is false.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (updateAction.equals(intent.getAction())) {
			// A missing "ID" extra yields 0, which is then queried and handled like any other
			// widget id.
			int id = intent.getIntExtra("ID", 0);
			updateWidgets(context, new int[] { id });
		}
	}

	/**
	 * The passed manager is not used; updateWidgets fetches its own AppWidgetManager instance.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetIds);
	}

	/**
	 * Starts background work for the given widgets rather than drawing them. Passing null means
	 * every id this provider currently has. Each id's features string is appended to one combined
	 * string, and single letters in it are then tested. Example: rows "cd1" and "w2" give "cd1w2".
	 * That string contains "w", so the weather job is queued, and "c", so the next clock alarm is
	 * scheduled.
	 */
	public void updateWidgets(Context context, int[] appWidgetIds) {

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

		if (appWidgetIds == null) {
			appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x1.class));
		}

		Cursor mCursor = null;

		Uri appWidgetUri = null;
		ContentResolver cr = context.getContentResolver();
		// Every widget's features are joined, so what any of them needs is started below. A null
		// features column in one of them makes the whole null.
		String features = "";
		for (int appWidgetId : appWidgetIds) {
			appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);

			try {
				if (appWidgetUri != null) {
					mCursor = cr.query(appWidgetUri, widgetColumns, null, null, null);
				}

				// A row missing for an id leaves moveToFirst false, so that id adds nothing. A
				// failed query is swallowed by the empty catch in the same way.
				if ((mCursor != null) && (mCursor.moveToFirst()) && (features != null)) {
					features = mCursor.isNull(6) ? null : features + mCursor.getString(6);
				}

			} catch (Exception e) {
				// Nothing
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}

		// Example: only "cd1" present starts the alarm but no weather job, and only "w1" does the
		// reverse. An empty combined string, with no ids or no rows, starts neither.
		if (features != null) {
			// Weather enabled -> run the update service
			if (features.contains("w") && !UpdateService.isUpdating) {
			  JobIntentService.enqueueWork(context, UpdateService.class, 1000,
			      new Intent(context, UpdateService.class));
			}

			if (features.contains("c") || features.contains("d") || features.contains("b")) {
				// Setup the next alarm so we update the clock
				TimeReceiver.scheduleNextAlarm(context);
			}
		} else {

			// With no feature code to inspect, the weather job and the clock alarm are both
			// started regardless of which widgets exist.
			if (!UpdateService.isUpdating) {
			  JobIntentService.enqueueWork(context, UpdateService.class, 1000,
			      new Intent(context, UpdateService.class));
			}

			// Setup the next alarm so we update the clock
			TimeReceiver.scheduleNextAlarm(context);

		}
	}

	/**
	 * Deletes the provider row of each removed widget. The shared minute alarm is left alone here;
	 * onDisabled handles it when the last widget goes.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		ContentResolver cr = context.getContentResolver();
		Uri appWidgetUri = null;
		for (int appWidgetId : appWidgetIds) {
			appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
			cr.delete(appWidgetUri, null, null);
		}
	}

	/**
	 * Passing the full id list gives the same result as passing null to updateWidgets, since both
	 * resolve to every id of this provider.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x1.class));
		updateWidgets(context, appWidgetIds);
	}

	/**
	 * Static, so it can render either a placed widget (settings null, values from the provider
	 * row) or a configuration preview (values from PreviewSettings). The feature code selects one
	 * of eight buildLayout numbers, as the if-chain below shows.
	 */
	public static RemoteViews buildViews(Context context, Uri appWidgetUri, PreviewSettings settings) {

		RemoteViews updateViews;

		Cursor mCursor = null;
		String features = "";
		if (settings == null) {
			ContentResolver cr = context.getContentResolver();
			try {
				if ((mCursor = cr.query(appWidgetUri, widgetColumns, null, null, null)) != null) {
					if (mCursor.moveToFirst()) {
						// A NULL features column yields null here, which sends the code below into
						// the default-element path.
						features = mCursor.getString(6);
					}
				}
			} catch (Exception e) {
				features = "";
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} else {
			features = settings.features;
		}
		try {
			// No code yet: the helper's default element for this widget size supplies both a
			// layout resource id and a feature code. Both are written back to the widget's row so
			// the next call reads them directly. This update also runs in preview mode when
			// settings.features is null.
			if (features == null) {
				WidgetHelper helper = new WidgetHelper();
				String widgetLabel = helper.getDefaultElementLabel("Widget4x1", context);
				int layoutId = helper.getElementLayoutId(widgetLabel, "Widget4x1", context);
				features = helper.toElementCode(widgetLabel, context);

				ContentValues values = new ContentValues();
				values.clear();
				values.put("layout", layoutId);
				values.put("features", features);
				context.getContentResolver().update(appWidgetUri, values, null, null);
			}

			// Matching is exact. "cd1" selects layout 1, "cdw2" layout 5 and "w2" layout 8, while
			// a longer string such as "cd1w" or the empty string from a failed query falls through
			// to the loading layout.
			if (features.contentEquals("cd1")) {
				updateViews = buildLayout(context, appWidgetUri, 1, settings);
			} else if (features.contentEquals("cd2")) {
				updateViews = buildLayout(context, appWidgetUri, 2, settings);
			} else if (features.contentEquals("cdb")) {
				updateViews = buildLayout(context, appWidgetUri, 3, settings);
			} else if (features.contentEquals("cdw1")) {
				updateViews = buildLayout(context, appWidgetUri, 4, settings);
			} else if (features.contentEquals("cdw2")) {
				updateViews = buildLayout(context, appWidgetUri, 5, settings);
			} else if (features.contentEquals("cwb")) {
				updateViews = buildLayout(context, appWidgetUri, 6, settings);
			} else if (features.contentEquals("w1")) {
				updateViews = buildLayout(context, appWidgetUri, 7, settings);
			} else if (features.contentEquals("w2")) {
				updateViews = buildLayout(context, appWidgetUri, 8, settings);
			} else {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
			}
		} catch (WidgetException e) {
			// Show removed location view
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);

			// buildLayout throws WidgetException only for layouts 4 to 8, when the location row is
			// missing or its query fails. The widget's URI is set as the intent data, so each
			// widget's PendingIntent stays distinct even though all use request code 0.
			Intent configIntent = new Intent(context, ActivityConfig.class);
			configIntent.setData(appWidgetUri);
			configIntent.putExtra("LOCATION_REMOVED", true);

			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.widget, actionPendingIntent);
		} catch (Exception e) {
			// Any other failure while building, including one thrown from buildLayout, falls back
			// to the loading layout.
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		}

		return updateViews;
	}

	// codes
	// clock + date - 1
	// clock + date (day, month, number) - 2
	// clock + date + battery - 3
	// clock + date + weather - 4
	// clock + date + weather + city and condition - 5
	// clock + weather + battery - 6
	// weather - 7
	// weather + 4days - 8
	private static RemoteViews buildLayout(Context context, Uri appWidgetUri, int widgetLayout, PreviewSettings settings) throws WidgetException {
		// Fills the view in fixed stages. First it gathers values: from preview settings if given,
		// then the unit preference, then, only for a real widget, the widget row. It then adds
		// sections keyed by widgetLayout: weather for 4 to 8, clock for 1 to 6, date for 1 to 5,
		// battery for 3 and 6. The defaults below apply when neither source supplies a value.
		String dateInteractionType = "";
		String clockInteractionType = "";
		int interactions = 0;
		int timeZoneClock = 0;
		int homeLocationId = 0;
		String timeZone = null;

		String ClockTheme = "";
		String ClockNumbers = "";
		String BgTheme = "";
		boolean isShadowOn = false;
		int layoutId = 0;
		int bgTransparency = 0;
		int bgClockTransparency = 0;

		String fontName = "";
		Typeface customFontNormal;
		
		// Also passed to Color.parseColor for layout 7's tinted icons, so any value stored here
		// must be a colour string that method can parse.
		String textStyle = "#303030";
		WidgetHelper helper = new WidgetHelper();
		String BatteryIcons = "";
		boolean useClock24 = false;
		boolean isShortClock = false;
		int dateFormatId = 0;
		boolean widgetLock = false;
		String WeatherIcons = "";
		int animationId = 1;
		String dateFormat = helper.getDateFormat(dateFormatId);
		if (settings != null) {
			useClock24 = settings.clock24 == 1;
			isShortClock = settings.shortClock == 1;
			dateFormatId = settings.dateFormat;
			dateFormat = helper.getDateFormat(dateFormatId);
			homeLocationId = settings.location;
			BgTheme = settings.background;
			// Stored values are transparency percentages and are turned into opacity percentages
			// here. For example, a transparency of 30 becomes 70.
			bgTransparency = 100 - settings.backgroundTransparency;
			ClockTheme = settings.clock;
			bgClockTransparency = 100 - settings.clockTransparency;
			ClockNumbers = settings.clockNumbers;
			animationId = settings.clockAnimation;
			WeatherIcons = settings.weatherIcons;
			BatteryIcons = settings.battery;
			textStyle = settings.textColor;
			fontName = settings.font;
			isShadowOn = settings.shadow;
			timeZoneClock = settings.worldClock;
			timeZone = settings.timeZone;
			layoutId = settings.layoutId;
			// Previews attach no click handlers, so the interaction settings are blanked rather
			// than copied.
			clockInteractionType = dateInteractionType = "";
			interactions = 0;
		}

		boolean celsius = false;
		// 999 marks a temperature with no reading. It stays 999 in either unit; only values read
		// from a forecast go through fahrenheitToCelsius.
		int tZero = 999;

		ContentResolver cr = context.getContentResolver();
		// Query Settings
		Cursor mCursor = null;
		try {
			// The settings row with id 0 holds the unit. A missing row or a failed query leaves
			// Fahrenheit in effect.
			mCursor = cr.query(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0), unitColumns, null, null, null);

			if ((mCursor != null) && (mCursor.moveToFirst())) {
				if (mCursor.getInt(0) == 1) {
					celsius = true;
				}
				mCursor.close();
			}

		} catch (Exception e) {
			// Nothing
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		// Only a placed widget reads its own row. The indices follow widgetColumns, for example 9
		// for background transparency and 5 for the layout resource id that buildViews may have
		// written.
		if (settings == null) {
			try {
				// Query Widgets
				mCursor = cr.query(appWidgetUri, widgetColumns, null, null, null);

				if ((mCursor != null) && (mCursor.moveToFirst())) {
					homeLocationId = mCursor.getInt(0);
					useClock24 = mCursor.getInt(1) == 1;
					isShortClock = mCursor.getInt(7) == 1;
					interactions = mCursor.getInt(2);
					clockInteractionType = mCursor.getString(3);
					dateInteractionType = mCursor.getString(4);
					layoutId = mCursor.getInt(5);
					BgTheme = mCursor.getString(8);
					bgTransparency = 100 - mCursor.getInt(9);
					ClockTheme = mCursor.getString(10);
					bgClockTransparency = 100 - mCursor.getInt(11);
					ClockNumbers = mCursor.getString(12);
					WeatherIcons = mCursor.getString(13);
					BatteryIcons = mCursor.getString(14);
					textStyle = mCursor.getString(15);
					fontName = mCursor.getString(16);
					isShadowOn = mCursor.getInt(18) == 1;
					animationId = mCursor.getInt(20);
					dateFormatId = mCursor.getInt(19);
					dateFormat = helper.getDateFormat(dateFormatId);
					timeZoneClock = mCursor.getInt(17);
					widgetLock = mCursor.getInt(21) == 1;
					mCursor.close();
				}

			} catch (Exception e) {
				// Nothing
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		// The typeface is loaded once and reused for every text bitmap rendered below.
		customFontNormal = helper.loadThemeTypeface(context, fontName);

		// layoutId is a layout resource id, not the 1 to 8 layout number. That number only decides
		// which view ids below are filled.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);

		// Background
		if (settings == null) {
			// In preview mode the background gets no click handler; only its image and alpha are
			// set.
			helper.setClickIntent(context, "", R.id.WidgetBackground, updateViews, true, appWidgetUri, widgetLock);
		}
		updateViews.setImageViewUri(R.id.WidgetBackground, helper.getThemeImageUri(context, "widget_bg_small", BgTheme, "bkg/", true));
		// Opacity percent becomes an alpha from 0 to 255. Example: 70 gives 255 * 0.7f =
		// 178.49..., which the cast truncates to 178.
		updateViews.setInt(R.id.WidgetBackground, "setAlpha", (int) (255 * (bgTransparency / 100f)));

		// Weather layouts need the location row. The inner throw and any query exception both
		// reach the catch, which rethrows as WidgetException("Location removed"), so buildViews
		// always sees that one message.
		if ((widgetLayout == 4) || (widgetLayout == 5) || (widgetLayout == 6) || (widgetLayout == 7) || (widgetLayout == 8)) {
			mCursor = null;
			String CityName, CurrentWeatherCondition;
			int CurrentWeatherTemperatureInt = tZero;
			String CurrentWeatherTemperature = "---";
			try {

				Uri locationsId = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, homeLocationId);
				mCursor = cr.query(locationsId, locationColumns, null, null, null);

				if ((mCursor != null) && (mCursor.moveToFirst())) {
					timeZone = mCursor.getString(0);
					CityName = mCursor.getString(1);
					// For location id 0 the world-clock flag is cleared, so the clock section
					// below keeps device time.
					if (homeLocationId == 0) {
						timeZoneClock = 0;
					}
					mCursor.close();
				} else {
					throw new WidgetException(null);
				}
			} catch (Exception e) {
				if (mCursor != null) {
					mCursor.close();
				}
				throw new WidgetException("Location removed");
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}

			CurrentWeatherCondition = "---";
			int CurrentWeatherConditionId = 0;

			int TemperatureHigh = 999;
			int TemperatureLow = 999;

			int weatherCondition1 = 0;
			String WeatherDesc1 = "---";
			int weatherCondition2 = 0;
			String WeatherDesc2 = "---";
			int weatherCondition3 = 0;
			String WeatherDesc3 = "---";
			int weatherCondition4 = 0;
			String WeatherDesc4 = "---";

			boolean daytime = true;

			try {
				// Get the current GMT date
				Calendar clCal = Calendar.getInstance();
				clCal.setTimeZone(TimeZone.getTimeZone("GMT"));
				String clockDate = ForecastLoader.dateFormat.format(clCal.getTime());
				String[] selectionArgs = new String[] {clockDate};
				Uri forecastId = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, homeLocationId);
				mCursor = cr.query(forecastId, hourlyColumns, "day=?", selectionArgs, "ABS(hour - " + String.valueOf(clCal.get(Calendar.HOUR_OF_DAY)) + ")");
				if ((mCursor != null) && (mCursor.moveToFirst())) {
					CurrentWeatherTemperatureInt = mCursor.getInt(0);
					if (celsius) {
						CurrentWeatherTemperatureInt = helper.fahrenheitToCelsius(CurrentWeatherTemperatureInt);
					}
					CurrentWeatherConditionId = mCursor.getInt(1);
					String[] resources = context.getResources().getStringArray(R.array.weather_conditions);
					// The condition code is used directly as an array index, so it must be within
					// the weather_conditions resource array.
					CurrentWeatherCondition = resources[CurrentWeatherConditionId];
					mCursor.close();
				} else {
					// Try the next day
					clCal.add(Calendar.DAY_OF_YEAR, 1);
					clockDate = ForecastLoader.dateFormat.format(clCal.getTime());
					String[] selectionArgsDay = new String[] {clockDate};
					if (mCursor != null) {
						mCursor.close();
					}
					// Ordering by ABS(hour - 0) picks tomorrow's earliest hour. clockDate now
					// holds tomorrow's string, so the daily lookup below also starts at tomorrow.
					mCursor = cr.query(forecastId, hourlyColumns, "day=?", selectionArgsDay, "ABS(hour - " + String.valueOf(0) + ")");
					if ((mCursor != null) && (mCursor.moveToFirst())) {
						CurrentWeatherTemperatureInt = mCursor.getInt(0);
						if (celsius) {
							CurrentWeatherTemperatureInt = helper.fahrenheitToCelsius(CurrentWeatherTemperatureInt);
						}
						CurrentWeatherConditionId = mCursor.getInt(1);
						String[] resources = context.getResources().getStringArray(R.array.weather_conditions);
						CurrentWeatherCondition = resources[CurrentWeatherConditionId];
						mCursor.close();
					} else {
						CurrentWeatherCondition = "---";
					}
				}
				Uri weatherId = ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, homeLocationId);
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = cr.query(weatherId, dailyColumns, null, null, null);

				if ((mCursor != null) && (mCursor.moveToFirst())) {

					// Rows are walked forward until the date column equals clockDate, either
					// today's string or tomorrow's if the hourly fallback ran.
					while (!mCursor.getString(0).contentEquals(clockDate)) {
						mCursor.moveToNext();
					}

					TemperatureHigh = mCursor.getInt(1);
					if (celsius) {
						TemperatureHigh = helper.fahrenheitToCelsius(TemperatureHigh);
					}
					TemperatureLow = mCursor.getInt(2);
					if (celsius) {
						TemperatureLow = helper.fahrenheitToCelsius(TemperatureLow);
					}
					String sunrise = mCursor.getString(3);
					String sunset = mCursor.getString(4);
					// Only the hour part before ":" is used. Example: "06:45" and "19:10" give 6
					// and 19, which are passed with the location time zone to
					// helper.isHourInRangeInZone to pick day or night icons.
					if (sunrise == null || sunset == null) {
						daytime = true;
					} else {
						String[] sunriseTokens = sunrise.split(":");
						int sunriseHH = Integer.parseInt(sunriseTokens[0]);

						String[] sunsetTokens = sunset.split(":");
						int sunsetHH = Integer.parseInt(sunsetTokens[0]);
						daytime = helper.isHourInRangeInZone(sunriseHH, sunsetHH, timeZone);
					}
					// The four rows after the matched day supply the forecast icons. clCal
					// advances one day per row, so a match on a Monday labels them with the short
					// default-locale names for Tue, Wed, Thu and Fri. The rows must be consecutive
					// days for icons and labels to agree.
					if (widgetLayout == 8) {
						mCursor.moveToNext();
						weatherCondition1 = mCursor.getInt(5);
						clCal.add(Calendar.DAY_OF_YEAR, 1);
						WeatherDesc1 = clCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

						mCursor.moveToNext();
						weatherCondition2 = mCursor.getInt(5);
						clCal.add(Calendar.DAY_OF_YEAR, 1);
						WeatherDesc2 = clCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

						mCursor.moveToNext();
						weatherCondition3 = mCursor.getInt(5);
						clCal.add(Calendar.DAY_OF_YEAR, 1);
						WeatherDesc3 = clCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

						mCursor.moveToNext();
						weatherCondition4 = mCursor.getInt(5);
						clCal.add(Calendar.DAY_OF_YEAR, 1);
						WeatherDesc4 = clCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
					}
				}
			} catch (Exception e) {
				// Nothing
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}

			// If anything above failed, the defaults stand: condition 0, "---" text, 999
			// temperatures and day icons.
			try {
				updateViews.setImageViewUri(R.id.CurrentWeatherImage, helper.getWeatherIconUri(context, CurrentWeatherConditionId, WeatherIcons, daytime));

				// Example: 21 becomes "21" followed by the degree sign U+00B0. The 999 sentinel
				// keeps the "---" placeholder.
				if (CurrentWeatherTemperatureInt != 999) {
					CurrentWeatherTemperature = Integer.valueOf(CurrentWeatherTemperatureInt).toString() + (char) 0x00B0;
				}

				// Text size depends on the layout: large for 7 and 8, medium for 6 and a fixed 40
				// for 4. Layout 5 gets no current-temperature bitmap.
				if ((widgetLayout == 7) || (widgetLayout == 8)) {
					updateViews.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, CurrentWeatherTemperature, textStyle, helper.largeTextSize, customFontNormal, false, isShadowOn));
				}

				if (widgetLayout == 6) {
					updateViews.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, CurrentWeatherTemperature, textStyle, helper.mediumTextSize, customFontNormal, false, isShadowOn));
				}

				if (widgetLayout == 4) {
					updateViews.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, CurrentWeatherTemperature, textStyle, 40, customFontNormal, false, isShadowOn));
				}

				if ((widgetLayout == 5) || (widgetLayout == 7)) {
					// CityName is always assigned by this point, because a missing location row
					// has already thrown.
					updateViews.setImageViewBitmap(R.id.CityName, helper.renderText(context, CityName, textStyle, helper.mediumTextSize, customFontNormal, true, isShadowOn));
					updateViews.setImageViewBitmap(R.id.WeatherCondition, helper.renderText(context, CurrentWeatherCondition, textStyle, helper.mediumTextSize, customFontNormal, false, isShadowOn));
				}

				// High and low reuse CurrentWeatherTemperature. When one of them is 999, it is
				// drawn as "---".
				if (widgetLayout == 7) {
					CurrentWeatherTemperature = "---";
					if (TemperatureHigh != 999) {
						CurrentWeatherTemperature = Integer.valueOf(TemperatureHigh).toString() + (char) 0x00B0;
					}
					updateViews.setImageViewBitmap(R.id.CurrentTempHigh, helper.renderText(context, CurrentWeatherTemperature, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));
					CurrentWeatherTemperature = "---";
					if (TemperatureLow != 999) {
						CurrentWeatherTemperature = Integer.valueOf(TemperatureLow).toString() + (char) 0x00B0;
					}
					updateViews.setImageViewBitmap(R.id.CurrentTempLow, helper.renderText(context, CurrentWeatherTemperature, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));

					// If parseColor rejects textStyle, the surrounding catch skips every remaining
					// weather binding, including the click handlers.
					updateViews.setInt(R.id.A1, "setColorFilter", Color.parseColor(textStyle));
					updateViews.setInt(R.id.A2, "setColorFilter", Color.parseColor(textStyle));
				}

				Intent weatherActivity = new Intent(context, ActivityWeather.class);
				weatherActivity.putExtra("LOCATION", homeLocationId);

				// Using the location id as the request code keeps PendingIntents for different
				// locations apart. FLAG_UPDATE_CURRENT refreshes the LOCATION extra of an existing
				// one.
				PendingIntent actionPendingIntent = PendingIntent.getActivity(context, homeLocationId, weatherActivity, PendingIntent.FLAG_UPDATE_CURRENT);
				if (settings == null) {
					updateViews.setOnClickPendingIntent(R.id.CurrentWeatherInfo, actionPendingIntent);
					if ((widgetLayout == 5) || (widgetLayout == 7)) {
						updateViews.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, actionPendingIntent);
					}
				}

				if (widgetLayout == 8) {
					// All four future-day icons reuse today's daytime flag.
					updateViews.setImageViewUri(R.id.WeatherIcon1, helper.getWeatherIconUri(context, weatherCondition1, WeatherIcons, daytime));
					updateViews.setImageViewBitmap(R.id.WeatherDayShort1, helper.renderText(context, WeatherDesc1, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));
					updateViews.setImageViewUri(R.id.WeatherIcon2, helper.getWeatherIconUri(context, weatherCondition2, WeatherIcons, daytime));
					updateViews.setImageViewBitmap(R.id.WeatherDayShort2, helper.renderText(context, WeatherDesc2, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));
					updateViews.setImageViewUri(R.id.WeatherIcon3, helper.getWeatherIconUri(context, weatherCondition3, WeatherIcons, daytime));
					updateViews.setImageViewBitmap(R.id.WeatherDayShort3, helper.renderText(context, WeatherDesc3, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));
					updateViews.setImageViewUri(R.id.WeatherIcon4, helper.getWeatherIconUri(context, weatherCondition4, WeatherIcons, daytime));
					updateViews.setImageViewBitmap(R.id.WeatherDayShort4, helper.renderText(context, WeatherDesc4, textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));

					if (settings == null) {
						updateViews.setOnClickPendingIntent(R.id.LongtermForecast, actionPendingIntent);
					}
				}
			} catch (Exception e) {
				// Nothing
			}
		}
		
		int currentHour, currentMinute, singleDigitH, doubleDigitH, singleDigitM, doubleDigitM;
		Calendar mCalendar = Calendar.getInstance();
		// Shifts the calendar by the gap between the location's offset and the device's offset at
		// this instant. Example: location GMT+1 on a GMT+3 device adds -2 hours, so 15:00 reads
		// 13:00. For layouts 1 to 3 outside preview, timeZone is never set, so no shift happens.
		if ((timeZoneClock == 1) && (timeZone != null)) {
			try {
				mCalendar.add(Calendar.MILLISECOND, TimeZone.getTimeZone(timeZone).getOffset(mCalendar.getTimeInMillis()) - TimeZone.getDefault().getOffset(mCalendar.getTimeInMillis()));
			} catch (Exception e) {
				// Nothing
			}
		}

		// Each digit slot is rebuilt as a child RemoteViews. An animation layout gets the previous
		// digit in Element_1 and the new one in Element_2. The static layout gets only the current
		// digit in Element_1. Digits are theme images named "number_N".
		if ((widgetLayout == 1) || (widgetLayout == 2) || (widgetLayout == 3) || (widgetLayout == 4) || (widgetLayout == 5) || (widgetLayout == 6)) {
			// clock
			updateViews.setImageViewUri(R.id.ClockBackground, helper.getThemeImageUri(context, "widget_clock_bg_small", ClockTheme, "cbg/", true));
			updateViews.setInt(R.id.ClockBackground, "setAlpha", (int) (255 * (bgClockTransparency / 100f)));

			currentMinute = mCalendar.get(Calendar.MINUTE);
			if (useClock24) {
				currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				updateViews.setViewVisibility(R.id.AMPMLabel, View.GONE);
			} else {
				// HOUR runs from 0 to 11, so 0 is drawn as 12 for both midnight and noon.
				currentHour = mCalendar.get(Calendar.HOUR);
				if (currentHour==0){
				  currentHour = 12;
				}
				if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
					updateViews.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_am", ClockNumbers, "nmb/", false));
				} else {
					updateViews.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_pm", ClockNumbers, "nmb/", false));
				}

				updateViews.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
			}

			Uri numberId;

			updateViews.setImageViewUri(R.id.Separator, helper.getThemeImageUri(context, "number_space", ClockNumbers, "nmb/", false));

			singleDigitM = currentMinute % 10;
			doubleDigitM = currentMinute / 10;

			numberId = helper.getThemeImageUri(context, "number_" + Integer.toString(singleDigitM), ClockNumbers, "nmb/", false);

			RemoteViews four = null;
			if (animationId > 0) {
				four = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animationId));

				four.setImageViewUri(R.id.Element_2, numberId);
				Uri numberId2;
				// The minute-units digit animates every minute while animations are on. Its
				// predecessor wraps from 0 back to 9.
				int previousDigit = singleDigitM - 1;
				if (previousDigit == -1) {
					previousDigit = 9;
				}

				numberId2 = helper.getThemeImageUri(context, "number_" + Integer.toString(previousDigit), ClockNumbers, "nmb/", false);
				four.setImageViewUri(R.id.Element_1, numberId2);
			} else {
				four = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				four.setImageViewUri(R.id.Element_1, numberId);
			}

			// Clearing before adding keeps repeated updates from stacking digit views inside the
			// same container.
			updateViews.removeAllViews(R.id.Minute2);
			updateViews.addView(R.id.Minute2, four);

			numberId = helper.getThemeImageUri(context, "number_" + Integer.toString(doubleDigitM), ClockNumbers, "nmb/", false);

			RemoteViews three;
			// The minute-tens digit changes only when the units digit is 0. Its predecessor wraps
			// from 0 back to 5, for the step from :59 to :00.
			if ((animationId > 0) && (singleDigitM == 0)) {
				// Animate
				three = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animationId));
				three.setImageViewUri(R.id.Element_2, numberId);

				Uri numberId2;
				int previousDigit = doubleDigitM - 1;
				if (previousDigit == -1) {
					previousDigit = 5;
				}

				numberId2 = helper.getThemeImageUri(context, "number_" + Integer.toString(previousDigit), ClockNumbers, "nmb/", false);
				three.setImageViewUri(R.id.Element_1, numberId2);
			} else {
				three = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				three.setImageViewUri(R.id.Element_1, numberId);
			}

			updateViews.removeAllViews(R.id.Minute1);
			updateViews.addView(R.id.Minute1, three);

			singleDigitH = currentHour % 10;
			doubleDigitH = currentHour / 10;

			numberId = helper.getThemeImageUri(context, "number_" + Integer.toString(singleDigitH), ClockNumbers, "nmb/", false);

			RemoteViews two = null;
			// The hour-units digit animates only at :00. Example: 13:00 gives (13-1) % 10 = 2.
			// Midnight in 24-hour mode shows 3 for 23 to 00, and 1 o'clock in 12-hour mode shows 2
			// for 12 to 1.
			if ((animationId > 0) && (doubleDigitM == 0) && (singleDigitM == 0)) {
				// Animate
				two = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animationId));
				two.setImageViewUri(R.id.Element_2, numberId);

				Uri numberId2;
				int previousDigit = (currentHour - 1) % 10;
				if (useClock24) {
					if (currentHour == 0) {
						previousDigit = 3;
					}
				} else {
					if (currentHour == 1) {
						previousDigit = 2;
					}
				}

				numberId2 = helper.getThemeImageUri(context, "number_" + Integer.toString(previousDigit), ClockNumbers, "nmb/", false);
				two.setImageViewUri(R.id.Element_1, numberId2);
			} else {
				two = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
				two.setImageViewUri(R.id.Element_1, numberId);
			}

			updateViews.removeAllViews(R.id.Hour2);
			updateViews.addView(R.id.Hour2, two);

			// With the short clock, an hour below 10 hides the tens slot, so 9:05 is drawn as
			// "9:05".
			if ((isShortClock) && (doubleDigitH == 0)) {
				updateViews.setViewVisibility(R.id.Hour1, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.Hour1, View.VISIBLE);

				numberId = helper.getThemeImageUri(context, "number_" + Integer.toString(doubleDigitH), ClockNumbers, "nmb/", false);

				RemoteViews one;
				// firstDigitChanges marks an hour whose tens digit has just changed. In 24-hour mode that
				// is units 0 (00, 10, 20). In 12-hour mode it is units 0 (10) or hour 1 (12 to 1).
				boolean firstDigitChanges = false;
				if ((useClock24) && (singleDigitH == 0)) {
				  firstDigitChanges = true;
				} else
				{
				  if ((singleDigitH == 0)||((!useClock24)&&(doubleDigitH == 0)&&(singleDigitH == 1))) {
					  firstDigitChanges =  true;
					}
				}
				
				if ((animationId > 0) && (doubleDigitM == 0) && (singleDigitM == 0) && firstDigitChanges) {
					// Animate
					one = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(animationId));
					one.setImageViewUri(R.id.Element_2, numberId);

					Uri numberId2;
					// Previous tens digit worked example: 20:00 gives 19 / 10 = 1, and 10:00 gives
					// 9 / 10 = 0. At 10 in short 12-hour mode, hour 9 showed no tens digit, so -1
					// hides Element_1 instead of drawing a 0.
					doubleDigitH = (currentHour - 1) / 10;

					if (useClock24) {
						if (currentHour == 0) {
							doubleDigitH = 2;
						}
					} else if (currentHour == 1) {
						doubleDigitH = 1;
					} else if ((currentHour == 10) && (isShortClock)) {
						doubleDigitH = -1;
					}

					if (doubleDigitH != -1) {
						numberId2 = helper.getThemeImageUri(context, "number_" + Integer.toString(doubleDigitH), ClockNumbers, "nmb/", false);
						one.setImageViewUri(R.id.Element_1, numberId2);
					} else {
						one.setViewVisibility(R.id.Element_1, View.GONE);
					}
				} else {
					one = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
					one.setImageViewUri(R.id.Element_1, numberId);
				}

				updateViews.removeAllViews(R.id.Hour1);
				updateViews.addView(R.id.Hour1, one);
			}

			if (settings == null) {
				// interactions 3 covers both clock and date. 1 selects the first setClickIntent
				// form for the clock only, and 2 for the date only.
				if ((interactions == 3) || (interactions == 1)) {
					helper.setClickIntent(context, clockInteractionType, R.id.TimeElement, updateViews, false, null, widgetLock);
				} else {
					helper.setClickIntent(context, clockInteractionType, R.id.TimeElement, updateViews, true, appWidgetUri, widgetLock);
				}
			}
		}

		if ((widgetLayout == 1) || (widgetLayout == 2) || (widgetLayout == 3) || (widgetLayout == 4) || (widgetLayout == 5)) {
			// date
			if (widgetLayout == 2) {
				// Layout 2 splits the date into full weekday (%tA), full month (%tB) and
				// zero-padded day of month (%td, for example "05"). All three come from mCalendar,
				// so they follow the world-clock shift.
				updateViews.setImageViewBitmap(R.id.DateDay, helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", mCalendar), textStyle, helper.smallTextSize, customFontNormal, true, isShadowOn));
				updateViews.setImageViewBitmap(R.id.DateMonth, helper.renderText(context, String.format(Locale.getDefault(), "%1$tB", mCalendar), textStyle, helper.smallTextSize, customFontNormal, false, isShadowOn));
				updateViews.setImageViewBitmap(R.id.DateNumber, helper.renderText(context, String.format(Locale.getDefault(), "%1$td", mCalendar), textStyle, 55, customFontNormal, false, isShadowOn));
			} else {
				// Other date layouts format with the pattern that helper.getDateFormat returns for
				// dateFormatId, which is 0 when no source sets it.
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
				updateViews.setImageViewBitmap(R.id.Date, helper.renderText(context, sdf.format(mCalendar.getTime()), textStyle, helper.mediumTextSize, customFontNormal, false, isShadowOn));
			}

			if (settings == null) {
				if ((interactions == 3) || (interactions == 2)) {
					helper.setClickIntent(context, dateInteractionType, R.id.DateStamp, updateViews, false, null, widgetLock);
				} else {
					helper.setClickIntent(context, dateInteractionType, R.id.DateStamp, updateViews, true, appWidgetUri, widgetLock);
				}
			}
		}

		if ((widgetLayout == 3) || (widgetLayout == 6)) {
			// battery
			if (widgetLayout == 3) {
				// The battery text is size 40 in layout 3 and the helper's medium size in layout
				// 6.
				helper.setBatteryTextAndIconUri(context, updateViews, BatteryIcons, true, customFontNormal, textStyle, 40, isShadowOn);
			} else {
				helper.setBatteryTextAndIconUri(context, updateViews, BatteryIcons, true, customFontNormal, textStyle, helper.mediumTextSize, isShadowOn);
			}

			if (settings == null) {
				// In a placed widget, tapping the battery opens the system power usage summary
				// screen.
				PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.BatteryWrapper, actionPendingIntent);
			}

		}

		return updateViews;
	}
}
