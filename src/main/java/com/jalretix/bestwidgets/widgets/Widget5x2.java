/*
 * Drives one home-screen widget size: it decides which background work its widgets need, and it
 * turns a widget's stored settings into the views that get drawn. updateWidgets joins the feature
 * codes of the given widgets from their settings rows. From these it enqueues the forecast job in
 * UpdateService, schedules the next TimeReceiver alarm, or both. buildViews reads a widget's
 * feature code, or takes it from PreviewSettings, and maps it to one of nine layout variants.
 * buildLayout then queries the content providers for units, settings, location and forecasts, and
 * fills the weather, clock digits, date and battery parts that the chosen variant shows.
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

public class Widget5x2 extends AppWidgetProvider {

    /**
     * Columns are read by position in buildLayout and updateWidgets (0 loc_id, 6 features, 21
     * widget_lock and so on), so reordering or inserting an entry shifts every getInt/getString
     * index that follows it.
     */
    private static final String[] settingsColumns = new String[]{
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
            "widget_lock"
    };

    /**
     * Read by position: index 0 is the time zone ID, index 1 is the city name shown on the widget.
     */
    private static final String[] locationColumns = new String[]{
            "time_zone",
            "city"
    };

    /**
     * Single column read from the global settings row with ID 0; value 1 switches temperatures to
     * Celsius.
     */
    private static final String[] unitColumns = new String[]{
            "temp_unit"
    };

    /**
     * Hourly forecast row: index 0 is the temperature, index 1 indexes into
     * R.array.weather_conditions and selects the weather icon.
     */
    private static final String[] hourlyColumns = new String[]{
            "temp",
            "conditions_code"
    };

    /**
     * Daily forecast row: index 0 is matched against the formatted query date, indexes 1 and 2 are
     * high and low, 3 and 4 are "HH:..." strings whose hour part is parsed, and 5 is the condition
     * code for the four-day strip.
     */
    private static final String[] dailyColumns = new String[]{
            "date",
            "tempHigh",
            "tempLow",
            "sunrise",
            "sunset",
            "conditions_code"
    };

    /**
     * onReceive updates a single widget only when the broadcast action equals this value. The
     * field is public and not final, so the action matched at run time is whatever was last
     * assigned to it. An intent with no action never matches, because equals(null) is false.
     */
    public static String updateAction = "";

    /**
     * Only assigned in onDisabled, where it holds TimeReceiver's alarm PendingIntent just long
     * enough to cancel it.
     */
    private PendingIntent alarmIntent = null;

    /**
     * Runs when the last instance of this provider is removed; the shared alarm is cancelled only
     * when the intent exists and TimeReceiver finds no widgets of any size left.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The minute alarm serves every size: it stops once no widget is left
        alarmIntent = TimeReceiver.getAlarmIntent(context);
        if (alarmIntent != null && !TimeReceiver.hasWidgets(context)) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled before the custom action is checked.
        super.onReceive(context, intent);
        if (updateAction.equals(intent.getAction())) {
            // The widget ID comes from the "ID" extra; if it is missing, 0 is used, which then
            // looks up settings row 0.
            updateWidgets(context, new int[]{intent.getIntExtra("ID", 0)});
        }
    }

    /**
     * Passes the IDs straight to updateWidgets; no views are pushed to the manager here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetIds);
    }

    /**
     * Schedules background work for the given widgets and builds no views itself. A null array
     * means every instance of this provider currently placed.
     */
    public void updateWidgets(Context context, int[] appWidgetIds) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Lets onReceive and other callers pass null instead of collecting IDs themselves.
        if (appWidgetIds==null)
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget5x2.class));

        // every widget's settings, joined, decide what needs updating
        Uri appWidgetUri = null;
        ContentResolver cr = context.getContentResolver();

        // Starts empty, so when no row is found for any widget, both the forecast job and the
        // alarm are skipped.
        String elements = "";
        Cursor cursorsettings = null;
        for (int widgetID : appWidgetIds) {
            appWidgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetID);
            try {
                if (appWidgetUri != null)
                    cursorsettings = cr.query(appWidgetUri, settingsColumns, null, null, null);
                // Once one row has a null features value, elements stays null: the elements !=
                // null guard blocks any later concatenation. For example, rows "cd" and "cdw1"
                // give "cdcdw1", which contains w, c and d.
                if (cursorsettings != null && cursorsettings.moveToFirst() && elements != null)
                    elements = cursorsettings.isNull(6) ? null : elements + cursorsettings.getString(6);
            } catch (Exception ignored) { }
            finally {
                // Closes each widget's cursor before the loop reuses the variable for the next
                // query.
                if (cursorsettings != null) cursorsettings.close();
            }
        }

        // A null features value in any row runs both the forecast job and the alarm. An empty
        // string, from missing rows or failed queries, starts neither.
        if (elements != null) {
            // 'w' appears only in the codes that buildViews maps to layouts 3 to 9, the ones that
            // draw weather.
            if (elements.contains("w") ) {
                // The isUpdating flag keeps a second job from being enqueued while one runs; 1000
                // is the job ID that JobIntentService uses to group the work.
                if (!UpdateService.isUpdating) JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
            }
            // 'c', 'd' and 'b' are the codes whose layouts show clock, date or battery, which
            // change with time and need the minute alarm.
            if (elements.contains("c") || elements.contains("d") || elements.contains("b")) TimeReceiver.scheduleNextAlarm(context);
        } else {
            if (!UpdateService.isUpdating) JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
            TimeReceiver.scheduleNextAlarm(context);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ContentResolver cr = context.getContentResolver();
        for (int id : appWidgetIds)
            cr.delete(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, id), null, null);
    }

    /**
     * First instance of this provider placed: runs the same scheduling as a normal update for all
     * current IDs.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidgets(context, appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget5x2.class)));
    }

    /**
     * Builds the views for one widget. A non-null settings argument means a preview: the features
     * and every other value come from it rather than from the row at uri. On a missing row or a
     * failed query the code becomes empty, which falls through to the loading layout.
     */
    public static RemoteViews buildViews(Context context, Uri uri, PreviewSettings settings) {

        String elements;
        if (settings!=null)
            elements = settings.features;
        else {
            ContentResolver cr = context.getContentResolver();
            Cursor cursorsettings = null;
            try {
                cursorsettings = cr.query(uri, settingsColumns, null, null, null);
                if (cursorsettings != null && cursorsettings.moveToFirst())
                    elements = cursorsettings.getString(6);
                else elements = "";
            } catch (Exception ignored) {
                elements = "";
            } finally {
                if (cursorsettings != null) cursorsettings.close();
            }
        }

        RemoteViews widgetview;
        try {
            // A null features value gets the default element from WidgetHelper. Its layout ID and
            // code are written back to the row at uri, so later calls and updateWidgets see a
            // stored code. The write goes to uri even when preview settings were passed.
            if (elements==null) {
                WidgetHelper whelper = new WidgetHelper();
                String element = whelper.getDefaultElementLabel("Widget5x2", context);
                int layout = whelper.getElementLayoutId(element, "Widget5x2", context);
                elements = whelper.toElementCode(element,context);
                ContentValues cv = new ContentValues();
                cv.clear();
                cv.put("layout", layout);
                cv.put("features", elements);
                context.getContentResolver().update(uri, cv, null, null);
            }

            // Only exact matches count: each of the nine known codes selects a paramLayout from 1
            // to 9, and any other string, empty included, shows the loading layout.
            if (elements.contentEquals("cd"))
                widgetview = buildLayout(context, uri, 1, settings);
            else if (elements.contentEquals("cdb"))
                widgetview = buildLayout(context, uri, 2, settings);
            else if (elements.contentEquals("cdw1"))
                widgetview = buildLayout(context, uri, 3, settings);
            else if (elements.contentEquals("cdw2"))
                widgetview = buildLayout(context, uri, 4, settings);
            else if (elements.contentEquals("cdw3"))
                widgetview = buildLayout(context, uri, 5, settings);
            else if (elements.contentEquals("cdwb"))
                widgetview = buildLayout(context, uri, 6, settings);
            else if (elements.contentEquals("cw"))
                widgetview = buildLayout(context, uri, 7, settings);
            else if (elements.contentEquals("cwb"))
                widgetview = buildLayout(context, uri, 8, settings);
            else if (elements.contentEquals("w"))
                widgetview = buildLayout(context, uri, 9, settings);
            else
                widgetview = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        } catch (WidgetException e) {
            // buildLayout throws this when the location row for a weather layout is missing or
            // cannot be read.
            widgetview = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);
            Intent configIntent = new Intent(context, ActivityConfig.class);
            configIntent.setData(uri);
            configIntent.putExtra("LOCATION_REMOVED",true);
            // The PendingIntents share request code 0, but they still stay separate per widget
            // because the intent data carries each widget's own uri.
            widgetview.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            // Any other failure, including a null code reaching contentEquals, leaves the widget
            // on the loading layout.
            widgetview = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        }

        return widgetview;
    }

    /**
     * paramLayout selects the parts to draw: 3 to 9 show weather, 1 to 8 show the clock, 1 to 6
     * show the date, and 2, 6 and 8 show battery. Every value is first set to a default, then
     * overwritten from the database or the preview settings, and the parts are filled into one
     * RemoteViews. Only a failed location lookup escapes as WidgetException.
     */
    private static RemoteViews buildLayout(Context context, Uri uri, int paramLayout, PreviewSettings settings) throws WidgetException {

        WidgetHelper whelper = new WidgetHelper();
        String backgroundName = "";
        String textcolor = "#303030";
        String forecastIcons = "";
        String numbers = "";
        String widget_location_timezone = null;
        String widget_location_name = "";
        String clockbackgroundName = "";
        String batteryIcons = "";
        String fonttype = "";
        String background_name = "";
        String clockAppLink = "";
        String dateAppLink = "";
        // Index 0 is the date format used when the settings row cannot be read.
        String dateFormat = whelper.getDateFormat(0);
        int textshadow = 0;
        int worldclock_int = 0;
        int widget_layout = 0;
        int animation = 1;
        int interactionType = 0;
        int clock24hours = 0;
        int shortclock = 0;
        int widget_location_id = 0;
        int background_transparency = 0;
        int clockbackground_transparency = 0;
        // Stays 999 if the unit row is absent, and then celsius stays false.
        int widget_temperature_unit = 999;
        // 999 marks a temperature that is not known
        int current_temperature = 999;
        int temperature_highest = 999;
        int temperature_lowest = 999;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        boolean celsius = false;
        boolean widget_locked = false;

        boolean dayTime = true;
        Uri forecastIconUri = null;

        // Previews read nothing from the widget's row and attach no click intents anywhere below.
        boolean external = settings != null;

        int current_condition_int = 0;

        try {
            // Row 0 of the settings provider holds app-wide values. Stored forecast temperatures
            // are treated as Fahrenheit and converted only when temp_unit is 1.
            cursor = cr.query(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0), unitColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                widget_temperature_unit = cursor.getInt(0);
                celsius = widget_temperature_unit == 1;
                cursor.close();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }

        if (!external)
            try {

                cursor = cr.query(uri, settingsColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Indexes follow settingsColumns. If the query fails part way, the fields
                    // assigned so far keep their values and the rest keep their defaults.
                    widget_location_id = cursor.getInt(0);
                    clock24hours = cursor.getInt(1);
                    shortclock = cursor.getInt(7);
                    interactionType = cursor.getInt(2);
                    clockAppLink = cursor.getString(3);
                    dateAppLink = cursor.getString(4);
                    widget_layout = cursor.getInt(5);
                    background_name = cursor.getString(8);
                    background_transparency = 100 - cursor.getInt(9);
                    clockbackgroundName = cursor.getString(10);
                    clockbackground_transparency = 100 - cursor.getInt(11);
                    forecastIcons = cursor.getString(13);
                    numbers = cursor.getString(12);
                    batteryIcons = cursor.getString(14);
                    textcolor = cursor.getString(15);
                    fonttype = cursor.getString(16);
                    textshadow = cursor.getInt(18);
                    animation = cursor.getInt(20);
                    dateFormat = whelper.getDateFormat(cursor.getInt(19));
                    worldclock_int = cursor.getInt(17);
                    // Only the value 1 locks the widget; the flag is passed to every
                    // setClickIntent call below.
                    widget_locked = cursor.getInt(21) == 1;
                    cursor.close();
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) cursor.close();
            }
        else {
            widget_layout = settings.layoutId;
            clock24hours = settings.clock24;
            shortclock = settings.shortClock;
            dateFormat = whelper.getDateFormat(settings.dateFormat);
            widget_location_id = settings.location;
            background_name = settings.background;
            background_transparency = 100 - settings.backgroundTransparency;
            clockbackgroundName = settings.clock;
            clockbackground_transparency = 100 - settings.clockTransparency;
            animation = settings.clockAnimation;
            numbers = settings.clockNumbers;
            forecastIcons = settings.weatherIcons;
            batteryIcons = settings.battery;
            textcolor = settings.textColor;
            fonttype = settings.font;
            textshadow = settings.shadow ? 1 : 0;
            worldclock_int = settings.worldClock;
            // Previews carry their own time zone. For a stored widget it is read only in the
            // weather branch, so on layouts 1 and 2 it stays null and the world clock shift is
            // skipped.
            widget_location_timezone = settings.timeZone;
        }

        Typeface widget_typeface = whelper.loadThemeTypeface(context, fonttype);

        // widget_layout is a layout resource ID taken from the settings, not derived from
        // paramLayout.
        RemoteViews widgetLayout = new RemoteViews(context.getPackageName(), widget_layout);

        if (!external)
            whelper.setClickIntent(context, "", R.id.WidgetBackground, widgetLayout, true, uri, widget_locked);

        Uri background = whelper.getThemeImageUri(context, "widget_bg", background_name, "bkg/", true);
        widgetLayout.setImageViewUri(R.id.WidgetBackground, background);
        // Opacity percent scaled to 0–255; for example 40 gives (int)(255 × 0.40) = 102.
        widgetLayout.setInt(R.id.WidgetBackground, "setAlpha", (int) (255 * ((float) background_transparency / 100)));

        // All weather layouts; 1 and 2 skip every forecast query.
        if (paramLayout == 3 || paramLayout == 4 || paramLayout == 5 || paramLayout == 6 || paramLayout == 7 || paramLayout == 8 || paramLayout == 9) {

            String weather_condition = "---";
            String forecastday1 = "---";
            int forecastday1icon = 0;
            String forecastday2 = "---";
            int forecastday2icon = 0;
            String forecastday3 = "---";
            int forecastday3icon = 0;
            String forecastday4 = "---";
            int forecastday4icon = 0;

            try {
                // The location row supplies the time zone used for day/night and the world clock,
                // and the city name.
                cursor = cr.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, widget_location_id), locationColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    widget_location_timezone = cursor.getString(0);
                    widget_location_name = cursor.getString(1);
                    // Location ID 0 clears the world clock flag, so the clock keeps the device
                    // time.
                    if (widget_location_id == 0)
                        worldclock_int = 0;
                    cursor.close();
                } else throw new WidgetException(null);
            } catch (Exception e) {
                // Both a missing row and any query error end up here, so buildViews receives one
                // exception type with a fixed message.
                throw new WidgetException("Location removed");
            } finally {
                if (cursor != null) cursor.close();
            }

            try {
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Date and hour are taken in GMT, so the query matches forecasts keyed by GMT day
                // and hour.
                String dateforquery = ForecastLoader.dateFormat.format(rightNow.getTime());
                int hourforquery = rightNow.get(Calendar.HOUR_OF_DAY);
                // Sorting by distance from the current hour puts the nearest hourly row first. At
                // hour 14, with rows for hours 12 and 15, the distances are 2 and 1, so hour 15 is
                // used.
                cursor = cr.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, widget_location_id), hourlyColumns, "day=?", new String[]{dateforquery}, "ABS(hour - " + String.valueOf(hourforquery) + ")");
                if (cursor != null && cursor.moveToFirst()) {
                    current_temperature = cursor.getInt(0);
                    if (celsius) current_temperature = whelper.fahrenheitToCelsius(current_temperature);
                    current_condition_int = cursor.getInt(1);
                    // The condition code is a direct index into the string array, so it has to be
                    // within that array's bounds.
                    weather_condition = context.getResources().getStringArray(R.array.weather_conditions)[current_condition_int];
                    cursor.close();
                } else {
                    // nothing left for today, use the first hour of tomorrow
                    rightNow.add(Calendar.DAY_OF_YEAR, 1);
                    dateforquery = ForecastLoader.dateFormat.format(rightNow.getTime());
                    hourforquery = 0;
                    if (cursor != null) cursor.close();
                    cursor = cr.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, widget_location_id), hourlyColumns, "day=?", new String[]{dateforquery}, "ABS(hour - " + String.valueOf(hourforquery) + ")");
                    if (cursor != null && cursor.moveToFirst()) {
                        current_temperature = cursor.getInt(0);
                        if (celsius) current_temperature = whelper.fahrenheitToCelsius(current_temperature);
                        current_condition_int = cursor.getInt(1);
                        weather_condition = context.getResources().getStringArray(R.array.weather_conditions)[current_condition_int];
                        cursor.close();
                    } else {
                        current_condition_int = 0;
                        weather_condition = "---";
                    }
                }
                if (cursor != null) cursor.close();
                // No sort order is given, so rows come in the provider's order. The loop then
                // advances to the row whose date matches dateforquery, which is today, or tomorrow
                // if the hourly fallback was taken.
                cursor = cr.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, widget_location_id), dailyColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.getString(0).contentEquals(dateforquery)) cursor.moveToNext();
                    temperature_highest = cursor.getInt(1);
                    if (celsius)
                        temperature_highest = whelper.fahrenheitToCelsius(temperature_highest);
                    temperature_lowest = cursor.getInt(2);
                    if (celsius)
                        temperature_lowest = whelper.fahrenheitToCelsius(temperature_lowest);
                    String SunriseTime = cursor.getString(3);
                    String SunsetTime = cursor.getString(4);
                    if (SunriseTime != null && SunsetTime != null)
                        dayTime = whelper.isHourInRangeInZone(Integer.parseInt(SunriseTime.split(":")[0]), Integer.parseInt(SunsetTime.split(":")[0]), widget_location_timezone);
                    // The four rows after the matched day are read as the next four days in order.
                    // Their labels come from rightNow advanced one day at a time, so the labels
                    // are correct only when the daily rows are consecutive dates.
                    if (paramLayout == 9) {
                        cursor.moveToNext();
                        forecastday1icon = cursor.getInt(5);
                        rightNow.add(Calendar.DAY_OF_YEAR, 1);
                        forecastday1 = rightNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        cursor.moveToNext();
                        forecastday2icon = cursor.getInt(5);
                        rightNow.add(Calendar.DAY_OF_YEAR, 1);
                        forecastday2 = rightNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        cursor.moveToNext();
                        forecastday3icon = cursor.getInt(5);
                        rightNow.add(Calendar.DAY_OF_YEAR, 1);
                        forecastday3 = rightNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        cursor.moveToNext();
                        forecastday4icon = cursor.getInt(5);
                        rightNow.add(Calendar.DAY_OF_YEAR, 1);
                        forecastday4 = rightNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) cursor.close();
            }

            try {
                // The current condition and the four-day icons use the same dayTime value, so
                // forecast icons also switch to night artwork after sunset.
                forecastIconUri = whelper.getWeatherIconUri(context, current_condition_int, forecastIcons, dayTime);
                widgetLayout.setImageViewUri(R.id.CurrentWeatherImage, forecastIconUri);

                // City name for every weather layout except 6; the condition text only for 3, 7, 8
                // and 9.
                if (paramLayout == 3 || paramLayout == 4 || paramLayout == 5 || paramLayout == 7 || paramLayout == 8 || paramLayout == 9) {
                    Bitmap bm_loc = whelper.renderText(context, widget_location_name, textcolor, whelper.smallTextSize, widget_typeface, true, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.CityName, bm_loc);

                    if (paramLayout == 3 || paramLayout == 7 || paramLayout == 8 || paramLayout == 9) {
                        Bitmap bm_weather = whelper.renderText(context, weather_condition, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                        widgetLayout.setImageViewBitmap(R.id.WeatherCondition, bm_weather);
                    }
                }

                String bmptext_temp = "---";
                // 999 means unknown; any other value is shown with a degree sign, so 21 becomes
                // "21°".
                if (current_temperature != 999) bmptext_temp = Integer.valueOf(current_temperature).toString() + "°";

                // Layout 6 draws the current temperature at medium size; all other weather layouts
                // use large.
                if (paramLayout == 6) {
                    Bitmap bm_temp = whelper.renderText(context, bmptext_temp, textcolor, whelper.mediumTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.CurrentTemperature, bm_temp);
                } else {
                    Bitmap bm_temp = whelper.renderText(context, bmptext_temp, textcolor, whelper.largeTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.CurrentTemperature, bm_temp);
                }

                // The high/low pair appears on 4, 5, 7 and 9. The A1 and A2 images are tinted with
                // the text color, which Color.parseColor must be able to parse, or the rest of
                // this block is skipped.
                if (paramLayout == 4 || paramLayout == 5 || paramLayout == 7 || paramLayout == 9) {
                    bmptext_temp = "---";
                    if (temperature_highest != 999) bmptext_temp = Integer.valueOf(temperature_highest).toString() + "°";
                    Bitmap bm_tempmax = whelper.renderText(context, bmptext_temp, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.CurrentTempHigh, bm_tempmax);

                    bmptext_temp = "---";
                    if (temperature_lowest != 999) bmptext_temp = Integer.valueOf(temperature_lowest).toString() + "°";
                    Bitmap bm_tempmin = whelper.renderText(context, bmptext_temp, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.CurrentTempLow, bm_tempmin);

                    widgetLayout.setInt(R.id.A1, "setColorFilter", Color.parseColor(textcolor));
                    widgetLayout.setInt(R.id.A2, "setColorFilter", Color.parseColor(textcolor));
                }

                Intent appIntent = new Intent(context, ActivityWeather.class);
                appIntent.putExtra("LOCATION", widget_location_id);
                // The location ID is the request code, so widgets that show the same location
                // share one PendingIntent, and its extras are refreshed by FLAG_UPDATE_CURRENT.
                PendingIntent weatherPendingInt = PendingIntent.getActivity(context, widget_location_id, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (!external)
                    widgetLayout.setOnClickPendingIntent(R.id.CurrentWeatherInfo, weatherPendingInt);

                if (paramLayout == 3 || paramLayout == 5 || paramLayout == 7) {
                    if (!external)
                        widgetLayout.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, weatherPendingInt);
                }

                if (paramLayout == 9) {

                    Uri forecastIconDay1 = whelper.getWeatherIconUri(context, forecastday1icon, forecastIcons, dayTime);
                    widgetLayout.setImageViewUri(R.id.WeatherIcon1, forecastIconDay1);
                    Bitmap bm_forecastday1 = whelper.renderText(context, forecastday1, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.WeatherDayShort1, bm_forecastday1);
                    Uri forecastIconDay2 = whelper.getWeatherIconUri(context, forecastday2icon, forecastIcons, dayTime);
                    widgetLayout.setImageViewUri(R.id.WeatherIcon2, forecastIconDay2);
                    Bitmap bm_forecastday2 = whelper.renderText(context, forecastday2, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.WeatherDayShort2, bm_forecastday2);
                    Uri forecastIconDay3 = whelper.getWeatherIconUri(context, forecastday3icon, forecastIcons, dayTime);
                    widgetLayout.setImageViewUri(R.id.WeatherIcon3, forecastIconDay3);
                    Bitmap bm_forecastday3 = whelper.renderText(context, forecastday3, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.WeatherDayShort3, bm_forecastday3);
                    Uri forecastIconDay4 = whelper.getWeatherIconUri(context, forecastday4icon, forecastIcons, dayTime);
                    widgetLayout.setImageViewUri(R.id.WeatherIcon4, forecastIconDay4);
                    Bitmap bm_forecastday4 = whelper.renderText(context, forecastday4, textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                    widgetLayout.setImageViewBitmap(R.id.WeatherDayShort4, bm_forecastday4);

                    if (!external)
                        widgetLayout.setOnClickPendingIntent(R.id.LongtermForecast, weatherPendingInt);

                }
            } catch (Exception ignored) {
            }
        }

        // Device local time by default; the world clock shift below moves it to the location's
        // wall time and also affects the date drawn later.
        Calendar rightNow = Calendar.getInstance();
        if (worldclock_int == 1 && widget_location_timezone != null) {
            try {
                TimeZone locationZone = TimeZone.getTimeZone(widget_location_timezone);
                TimeZone deviceZone = TimeZone.getDefault();
                // The offsets include daylight saving at the current instant. For example, with
                // the location at UTC+9 and the device at UTC+1, diff is 8 hours, and adding it
                // makes the Calendar fields read as the location's time.
                int diff = locationZone.getOffset(rightNow.getTimeInMillis()) - deviceZone.getOffset(rightNow.getTimeInMillis());
                rightNow.add(Calendar.MILLISECOND, diff);
            } catch (Exception ignored) {
            }
        }

        // Layout 9 is the only variant without the clock.
        if (paramLayout != 9) {
            Uri clockbackground = whelper.getThemeImageUri(context, "widget_clock_bg", clockbackgroundName, "cbg/", true);
            widgetLayout.setImageViewUri(R.id.ClockBackground, clockbackground);

            widgetLayout.setInt(R.id.ClockBackground, "setAlpha", (int) (255 * ((float) clockbackground_transparency / 100)));

            int minutes = rightNow.get(Calendar.MINUTE);

            int hours;
            if (clock24hours == 1) {
                hours = rightNow.get(Calendar.HOUR_OF_DAY);
                widgetLayout.setViewVisibility(R.id.AMPMLabel, View.GONE);
            } else {
                // Calendar.HOUR runs 0–11, so midnight and noon read 0 and are shown as 12. AM_PM
                // 0 is AM.
                hours = rightNow.get(Calendar.HOUR);
                if (hours == 0) hours = 12;
                if (rightNow.get(Calendar.AM_PM) == 0) {
                    Uri amlabel = whelper.getThemeImageUri(context, "number_am", numbers, "nmb/",false);
                    widgetLayout.setImageViewUri(R.id.AMPMLabel, amlabel);
                } else {
                    Uri pmlabel = whelper.getThemeImageUri(context, "number_pm", numbers, "nmb/",false);
                    widgetLayout.setImageViewUri(R.id.AMPMLabel, pmlabel);
                }
                widgetLayout.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
            }

            Uri space = whelper.getThemeImageUri(context, "number_space", numbers, "nmb/",false);
            widgetLayout.setImageViewUri(R.id.Separator, space);

            // with animation, Element_2 shows the current digit and Element_1 the digit before it
            int minute2 = minutes % 10;
            // For 37 minutes, minute1 is 3 and minute2 is 7; when animated, 7 goes in Element_2
            // and 6 in Element_1.
            int minute1 = minutes / 10;
            String element2id = "number_" + Integer.toString(minute2);
            RemoteViews clockelement2view;
            if (animation > 0) {
                clockelement2view = new RemoteViews(context.getPackageName(), whelper.getClockAnimationLayout(animation));
                Uri element2uri = whelper.getThemeImageUri(context, element2id, numbers, "nmb/",false);
                clockelement2view.setImageViewUri(R.id.Element_2, element2uri);
                int previousMinute2 = minute2 - 1;
                // At a minute ending in 0, the digit before it was 9.
                if (previousMinute2 == -1) previousMinute2 = 9;
                String element1id = "number_" + Integer.toString(previousMinute2);
                Uri element1uri = whelper.getThemeImageUri(context, element1id, numbers, "nmb/",false);
                clockelement2view.setImageViewUri(R.id.Element_1, element1uri);
            } else {
                clockelement2view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                Uri element2uri = whelper.getThemeImageUri(context, element2id, numbers, "nmb/",false);
                clockelement2view.setImageViewUri(R.id.Element_1, element2uri);
            }
            widgetLayout.removeAllViews(R.id.Minute2);
            widgetLayout.addView(R.id.Minute2, clockelement2view);
            String element1id = "number_" + Integer.toString(minute1);
            RemoteViews clockelement1view;
            // The tens digit animates only when the ones digit has just rolled to 0. Its previous
            // value wraps from 0 to 5, as in 59 to 00.
            if (animation > 0 && minute2 == 0) {
                clockelement1view = new RemoteViews(context.getPackageName(), whelper.getClockAnimationLayout(animation));
                Uri element2uri = whelper.getThemeImageUri(context, element1id, numbers, "nmb/",false);
                clockelement1view.setImageViewUri(R.id.Element_2, element2uri);
                int previousMinute1 = minute1 - 1;
                if (previousMinute1 == -1) previousMinute1 = 5;
                element1id = "number_" + Integer.toString(previousMinute1);
                Uri element1uri = whelper.getThemeImageUri(context, element1id, numbers, "nmb/",false);
                clockelement1view.setImageViewUri(R.id.Element_1, element1uri);
            } else {
                clockelement1view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                Uri element1uri = whelper.getThemeImageUri(context, element1id, numbers, "nmb/",false);
                clockelement1view.setImageViewUri(R.id.Element_1, element1uri);
            }
            widgetLayout.removeAllViews(R.id.Minute1);
            widgetLayout.addView(R.id.Minute1, clockelement1view);
            // Hour digits come from the already converted hours, so in 12-hour mode 12 gives hour1
            // 1 and hour2 2.
            int hour2 = hours % 10;
            int hour1 = hours / 10;
            element2id = "number_" + Integer.toString(hour2);
            RemoteViews clockelement4view;
            // The hour ones digit animates only at minute 00. (hours − 1) % 10 is −1 for hours 0
            // in Java, so 24-hour midnight is set to 3 (from 23), and 1 o'clock in 12-hour mode is
            // set to 2 (from 12).
            if (animation > 0 && minute1 == 0 && minute2 == 0) {
                clockelement4view = new RemoteViews(context.getPackageName(), whelper.getClockAnimationLayout(animation));
                Uri element2uri = whelper.getThemeImageUri(context, element2id, numbers, "nmb/",false);
                clockelement4view.setImageViewUri(R.id.Element_2, element2uri);
                int previousHour2 = (hours - 1) % 10;
                if (clock24hours == 1) {
                    if (hours == 0) previousHour2 = 3;
                } else if (hours == 1) {
                    previousHour2 = 2;
                }
                element2id = "number_" + Integer.toString(previousHour2);
                Uri element4uri = whelper.getThemeImageUri(context, element2id, numbers, "nmb/",false);
                clockelement4view.setImageViewUri(R.id.Element_1, element4uri);
            } else {
                clockelement4view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                Uri element4uri = whelper.getThemeImageUri(context, element2id, numbers, "nmb/",false);
                clockelement4view.setImageViewUri(R.id.Element_1, element4uri);
            }
            widgetLayout.removeAllViews(R.id.Hour2);
            widgetLayout.addView(R.id.Hour2, clockelement4view);

            // The short clock drops a leading zero, so 09:15 shows as 9:15.
            if (shortclock == 1 && hour1 == 0)
                widgetLayout.setViewVisibility(R.id.Hour1, View.GONE);
            else {
                widgetLayout.setViewVisibility(R.id.Hour1, View.VISIBLE);
                String element4id = "number_" + Integer.toString(hour1);
                RemoteViews clockelement3view;
                // The tens digit changed when hour2 is 0 in either mode (for example 19 to 20), or
                // in 12-hour mode at 1 o'clock, where 12 rolls to 1.
                boolean firstDigitChanges = false;
                if (clock24hours == 1 && hour2 == 0)
                    firstDigitChanges = true;
                else if (hour2 == 0)
                    firstDigitChanges = true;
                else if (clock24hours != 1 && hour1 == 0 && hour2 == 1)
                    firstDigitChanges = true;

                if (animation > 0 && minute1 == 0 && minute2 == 0 && firstDigitChanges) {
                    clockelement3view = new RemoteViews(context.getPackageName(), whelper.getClockAnimationLayout(animation));
                    Uri element2uri = whelper.getThemeImageUri(context, element4id, numbers, "nmb/",false);
                    clockelement3view.setImageViewUri(R.id.Element_2, element2uri);
                    // Integer division gives the previous tens digit: at 20:00, (20 − 1) / 10 = 1.
                    // The 24-hour midnight case uses 2 (from 23) and 12-hour 1 o'clock uses 1
                    // (from 12). At 10 o'clock with the 12-hour short clock the previous tens
                    // digit was hidden, so Element_1 is hidden instead of showing 0.
                    int previousHour1 = (hours - 1) / 10;
                    if (clock24hours == 1) {
                        if (hours == 0) previousHour1 = 2;
                    } else if (hours == 1) {
                        previousHour1 = 1;
                    } else if (hours == 10 && shortclock == 1) {
                        previousHour1 = -1;
                    }
                    if (previousHour1 != -1) {
                        element4id = "number_" + Integer.toString(previousHour1);
                        Uri element3uri = whelper.getThemeImageUri(context, element4id, numbers, "nmb/",false);
                        clockelement3view.setImageViewUri(R.id.Element_1, element3uri);
                    } else
                        clockelement3view.setViewVisibility(R.id.Element_1, View.GONE);
                } else {
                    clockelement3view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                    Uri element3uri = whelper.getThemeImageUri(context, element4id, numbers, "nmb/",false);
                    clockelement3view.setImageViewUri(R.id.Element_1, element3uri);
                }
                widgetLayout.removeAllViews(R.id.Hour1);
                widgetLayout.addView(R.id.Hour1, clockelement3view);
            }

            if (!external) {
                // Interaction types 1 and 3 give the clock area its own link without the widget
                // uri; other types pass true and the widget uri, the same form used for the
                // background.
                if (interactionType == 3 || interactionType == 1)
                    whelper.setClickIntent(context, clockAppLink, R.id.TimeElement, widgetLayout, false, null, widget_locked);
                else
                    whelper.setClickIntent(context, clockAppLink, R.id.TimeElement, widgetLayout, true, uri, widget_locked);
            }
        }

        if (paramLayout == 1 || paramLayout == 2 || paramLayout == 3 || paramLayout == 4 || paramLayout == 5 || paramLayout == 6) {
            // Layout 3 splits the date into parts: %td is the two-digit day of month, %tA the full
            // weekday name, %tb the abbreviated month. All use the default locale and the possibly
            // shifted rightNow.
            if (paramLayout == 3) {
                Bitmap bm_date_day = whelper.renderText(context, String.format(Locale.getDefault(), "%1$td", rightNow), textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                widgetLayout.setImageViewBitmap(R.id.DateNumber, bm_date_day);
                Bitmap bm_date_name = whelper.renderText(context, String.format(Locale.getDefault(), "%1$tA", rightNow), textcolor, whelper.smallTextSize, widget_typeface, true, textshadow == 1);
                widgetLayout.setImageViewBitmap(R.id.DateDay, bm_date_name);
                Bitmap bm_date_month = whelper.renderText(context, String.format(Locale.getDefault(), "%1$tb", rightNow), textcolor, whelper.smallTextSize, widget_typeface, false, textshadow == 1);
                widgetLayout.setImageViewBitmap(R.id.DateMonth, bm_date_month);
            } else {
                // The other date layouts format one string with the SimpleDateFormat pattern
                // chosen by the date_format setting.
                SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
                String dateStr = df.format(rightNow.getTime());
                Bitmap bm_date = whelper.renderText(context, dateStr, textcolor, whelper.mediumTextSize, widget_typeface, false, textshadow == 1);
                widgetLayout.setImageViewBitmap(R.id.Date, bm_date);
            }
            if (!external) {
                // Types 2 and 3 give the date its own link; types 1 and 3 did the same for the
                // clock above, so type 3 covers both.
                if (interactionType == 3 || interactionType == 2) {
                    whelper.setClickIntent(context, dateAppLink, R.id.DateStamp, widgetLayout, false, null, widget_locked);
                } else {
                    whelper.setClickIntent(context, dateAppLink, R.id.DateStamp, widgetLayout, true, uri, widget_locked);
                }
            }
        }

        if (paramLayout == 2 || paramLayout == 6 || paramLayout == 8) {
            // Battery text is large on layout 8, which has no date, and medium on 2 and 6.
            if (paramLayout == 8)
                whelper.setBatteryTextAndIconUri(context, widgetLayout, batteryIcons, true, widget_typeface, textcolor, whelper.largeTextSize, textshadow == 1);
            else
                whelper.setBatteryTextAndIconUri(context, widgetLayout, batteryIcons, true, widget_typeface, textcolor, whelper.mediumTextSize, textshadow == 1);
            if (!external)
                widgetLayout.setOnClickPendingIntent(R.id.BatteryWrapper, PendingIntent.getActivity
                    (context, 0, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return widgetLayout;
    }
}
