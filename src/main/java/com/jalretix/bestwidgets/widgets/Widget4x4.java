/*
 * Acts as a home-screen widget provider: it reacts to the system's widget broadcasts, decides
 * whether a weather refresh and a minute alarm are needed, and builds the widget's RemoteViews.
 * updateWidgets reads each widget's stored features string. A 'w' in it enqueues UpdateService,
 * and a 'c', 'd' or 'b' schedules the TimeReceiver alarm. buildRemoteViews takes the features from
 * the widget's provider row or from a PreviewSettings and maps the exact code to a layout type
 * from 1 to 9. buildLayoutViews then fills that layout with background, weather, clock digits,
 * date and battery. Cursor column positions follow the static projection arrays, so an array and
 * the indexes read from it must change together.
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
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.utils.WidgetException;
import com.jalretix.bestwidgets.utils.PreviewSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The system creates a new receiver object for each broadcast it delivers, so instance fields such
 * as alarmIntent do not carry over from one callback to the next; shared state lives in the
 * content provider and in static fields of other classes.
 */
public class Widget4x4 extends AppWidgetProvider {
    /**
     * Projection for a widget's row. Reads go by position, not by name: 0 location id, 1 clock24,
     * 5 layout resource, 6 features, 7 shortclock, 9 and 11 transparency percentages, 17
     * world_clock, 18 shadow, 19 date format index, 20 clock_animation, 21 keyguard and 22
     * widget_lock. Inserting or reordering an entry shifts every index after it.
     */
    private static final String widgetColumns[] = 
        {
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
            "keyguard",
            "widget_lock"
        };
    /**
     * Projection for a location row: index 0 is the zone id later passed to TimeZone.getTimeZone,
     * and index 1 is the city text that gets rendered.
     */
    private static final String locationColumns[] = 
        {
            "time_zone",
            "city"
        };
    /**
     * Single-column projection for the global settings row; its int value decides whether
     * temperatures are converted before display.
     */
    private static final String settingsColumns[] = 
        {
            "temp_unit"
        };
    /**
     * Projection for hourly forecast rows: 0 is the temperature and 1 is a condition code used as
     * an index into R.array.weather_conditions.
     */
    private static final String hourlyColumns[] = 
        {
            "temp",
            "conditions_code"
        };
    /**
     * Projection for daily forecast rows: 0 is the date string matched against today's formatted
     * date, 1 and 2 are high and low, 3 and 4 are sunrise and sunset text whose part before the
     * first colon is parsed as an hour, and 5 is the condition code.
     */
    private static final String dailyColumns[] = 
        {
            "date",
            "tempHigh",
            "tempLow",
            "sunrise",
            "sunset",
            "conditions_code"
        };
    /**
     * Action string that onReceive treats as a single-widget refresh. While it is empty, only an
     * intent whose action is the empty string matches; a null action never matches, because
     * equals(null) is false.
     */
    public static String refreshAction = "";
    /**
     * Set in onDisabled, which cancels it once no widget of any size is left.
     */
    private PendingIntent alarmIntent = null;
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The minute alarm serves every size: it stops once no widget is left
        alarmIntent = TimeReceiver.getAlarmIntent(context);
        // Both checks are needed: getAlarmIntent may return null, and another provider may still
        // have widgets that rely on the alarm.
        if (alarmIntent != null && !TimeReceiver.hasWidgets(context))
        {
            manager.cancel(alarmIntent);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass turns the standard widget broadcasts into onUpdate, onDeleted, onEnabled
        // and onDisabled calls. The refresh check below runs in addition to that dispatch, not in
        // place of it.
        super.onReceive(context, intent);
        
        if (refreshAction.equals(intent.getAction()))
        {
            // A missing "ID" extra gives 0, so the refresh then reads the provider row for id 0.
            int id = intent.getIntExtra("ID", 0);
            updateWidgets(context, new int[] { id });
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // No views are built or pushed here; this only decides whether to start a weather fetch
        // and whether to schedule the next time alarm.
        updateWidgets(context, appWidgetIds);
    }
    
    /**
     * Decides whether a weather fetch and a time alarm are needed. The decision rests on the
     * features strings of the widget rows, joined by the loop below.
     */
    public void updateWidgets(Context context, int[] appWidgetIds) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A null array means "all widgets of this provider", so callers may pass null to cover
        // every instance.
        if (appWidgetIds == null)
        {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        }
        Uri widget = null;
        // Check features
        ContentResolver resolver = context.getContentResolver();
        String widgetFeatures = "";
        Cursor cursor = null;
        // Each id's row adds its features, so every widget's needs are met. With an empty array
        // no query runs. When the rows are missing, features stay empty, and a query that throws
        // empties them. Then neither branch below enqueues work or schedules an alarm.
        for (int widgetId: appWidgetIds) {
            widget = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            try {
                if (widget != null)
                    cursor = resolver.query(widget, widgetColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst() && widgetFeatures != null)
                {
                    // Features of all rows are concatenated; for example "cdw1" and "cdb" give
                    // "cdw1cdb", which contains both 'w' and 'c'. A row with a null features
                    // column makes the total null. The guard on this line then keeps it null for
                    // later rows, unless a later query throws, which resets it to "".
                    widgetFeatures = cursor.isNull(6) ? null : widgetFeatures + cursor.getString(6);
                }
            }
            catch (Exception e)
            {
                widgetFeatures = "";
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        // A null total means some widget has no features stored yet, so the else branch starts
        // both the weather fetch and the alarm without looking at letters.
        if (widgetFeatures != null)
        {
            // The static isUpdating flag keeps a second job from being enqueued while the service
            // reports it is running. Job id 1000 is used on every enqueue, as JobIntentService
            // expects one fixed id per service class.
            if (widgetFeatures.contains("w") && !UpdateService.isUpdating)
            {
                JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
            }
            // These letters match the layout codes in buildRemoteViews: every code except "w"
            // draws a clock, the 'd' codes draw a date and the 'b' codes draw battery views, and
            // all of these need the time alarm to stay current.
            if (widgetFeatures.contains("c") || widgetFeatures.contains("d") || widgetFeatures.contains("b"))
            {
                TimeReceiver.scheduleNextAlarm(context);
            }
        }
        else
        {
            // Force update
            if (!UpdateService.isUpdating)
            {
                JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
            }
            TimeReceiver.scheduleNextAlarm(context);
        }
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removing each deleted widget's row stops later feature scans and view builds from
        // finding it.
        ContentResolver resolver = context.getContentResolver();
        for (int widgetId : appWidgetIds) {
            resolver.delete(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId), null, null);
        }
    }
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The first placed instance triggers a full pass over every id this provider currently
        // has.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        updateWidgets(context, appWidgetIds);
    }
    
    /**
     * Builds the views for one widget. With settings null it reads the widget's row behind the
     * given URI; otherwise it uses the PreviewSettings and never reads that row for features. It
     * returns the loading layout for unknown codes and most failures. When the location row is
     * missing, it returns the location-removed layout, which opens ActivityConfig on a click.
     */
    public static RemoteViews buildRemoteViews(Context context, Uri widget, PreviewSettings settings) {
        RemoteViews rv;
        int keyguard = 0;
        String widgetFeatures = "";
        if (settings == null)
        {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(widget, widgetColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    // Index 6 is features and 21 is keyguard. In preview mode keyguard stays 0, so
                    // preview images are always loaded by URI.
                    widgetFeatures = cursor.getString(6);
                    keyguard = cursor.getInt(21);
                }
            }
            catch (Exception e)
            {
                // After a failed query the features remain "", which matches no code below and so
                // yields the loading layout.
                keyguard = 0;
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        else
        {
            widgetFeatures = settings.features;
        }
        try
        {
            // A widget with no features gets the helper's default element. Its layout id and
            // feature code are written back to the row, so later updateWidgets passes see a
            // non-null code instead of forcing a full update.
            if (widgetFeatures == null)
            {
                WidgetHelper helper = new WidgetHelper();
                String setLayoutName = helper.getDefaultElementLabel("Widget4x4", context);
                int setLayout = helper.getElementLayoutId(setLayoutName, "Widget4x4", context);
                widgetFeatures = helper.toElementCode(setLayoutName, context);
                ContentValues values = new ContentValues();
                values.clear();
                values.put("layout", setLayout);
                values.put("features", widgetFeatures);
                context.getContentResolver().update(widget, values, null, null);
            }
            if (widgetFeatures != null)
            {
                // Matching is on the whole string, not on contained letters: "cdw2" gives type 4,
                // while something like "cdw4" or "" falls through to the loading layout.
                if (widgetFeatures.contentEquals("cd"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 1, settings);
                }
                else if (widgetFeatures.contentEquals("cdb"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 2, settings);
                }
                else if (widgetFeatures.contentEquals("cdw1"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 3, settings);
                }
                else if (widgetFeatures.contentEquals("cdw2"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 4, settings);
                }
                else if (widgetFeatures.contentEquals("cdw3"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 5, settings);
                }
                else if (widgetFeatures.contentEquals("cdwb"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 6, settings);
                }
                else if (widgetFeatures.contentEquals("cw"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 7, settings);
                }
                else if (widgetFeatures.contentEquals("cwb"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 8, settings);
                }
                else if (widgetFeatures.contentEquals("w"))
                {
                    rv = buildLayoutViews(context, widget, keyguard, 9, settings);
                }
                else
                {
                    rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
                }
            }
            else
            {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
        }
        catch (WidgetException e)
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);
            Intent intent = new Intent(context, ActivityConfig.class);
            intent.setData(widget);
            intent.putExtra("LOCATION_REMOVED", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget, pendingIntent);
        }
        catch (Exception e)
        {
            // Any other failure, including a bad date pattern or colour string outside the guarded
            // weather block, leaves the widget showing the loading layout.
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        }
        return rv;
    }
    
    /**
     * Fills one layout type. Types 3 to 9 carry weather, every type except 9 has a clock, 1 to 6
     * have a date, and 2, 6 and 8 have battery views. The value 999 is the "no data" marker for
     * temperatures, and it is shown as "---". Throws WidgetException only when the weather types
     * cannot read the location row.
     */
    private static RemoteViews buildLayoutViews(Context context, Uri widget, int keyguard, int type, PreviewSettings settings) throws WidgetException {
        int layout = 0;
        int interactions = 0;
        String clockInteraction = "";
        String dateInteraction = "";
        int conditionCode = 0;
        int high = 999;
        int low = 999;
        String background = "";
        int backgroundAlpha = 0;
        String clock = "";
        WidgetHelper helper = new WidgetHelper();
        // Index 0 gives the default date format, which is kept if the widget row cannot be read.
        String dateFormat = helper.getDateFormat(0);
        boolean lockWidget = false;
        // A non-null settings object means a preview: the widget row is not read for options, the
        // time zone comes from the settings, and no click intents are attached.
        boolean customLayout = settings != null;
        
        // Settings
        boolean celsius = false;
        int temperature = 999;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Global settings live in row 0. A temp_unit of 1 makes every temperature below go
            // through fahrenheitToCelsius.
            cursor = resolver.query(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0), settingsColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                if (cursor.getInt(0) == 1)
                {
                    celsius = true;
                }
                cursor.close();
            }
        }
        catch (Exception e) { }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        int worldClock;
        int clockAnimation;
        String timeZone;
        String color;
        String battery;
        boolean shadow;
        String font;
        String numbers;
        String weatherIcons;
        int clockAlpha;
        int shortClock;
        int clock24;
        int locationId;
        if (customLayout == false)
        {
            // Load from cursor
            worldClock = 0;
            clockAnimation = 1;
            font = "";
            battery = "";
            color = "#303030";
            shadow = false;
            weatherIcons = "";
            numbers = "";
            clockAlpha = 0;
            shortClock = 0;
            clock24 = 0;
            locationId = 0;
            try {
                cursor = resolver.query(widget, widgetColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    locationId = cursor.getInt(0);
                    clock24 = cursor.getInt(1);
                    shortClock = cursor.getInt(7);
                    interactions = cursor.getInt(2);
                    clockInteraction = cursor.getString(3);
                    dateInteraction = cursor.getString(4);
                    layout = cursor.getInt(5);
                    background = cursor.getString(8);
                    // Stored values are transparency percentages, turned into opacity here: a
                    // stored 30 gives 70, later scaled to (int)(255 * 0.7) = 178.
                    backgroundAlpha = 100 - cursor.getInt(9);
                    clock = cursor.getString(10);
                    clockAlpha = 100 - cursor.getInt(11);
                    numbers = cursor.getString(12);
                    weatherIcons = cursor.getString(13);
                    battery = cursor.getString(14);
                    color = cursor.getString(15);
                    font = cursor.getString(16);
                    shadow = cursor.getInt(18) == 1;
                    clockAnimation = cursor.getInt(20);
                    dateFormat = helper.getDateFormat(cursor.getInt(19));
                    worldClock = cursor.getInt(17);
                    lockWidget = cursor.getInt(22) == 1;
                    cursor.close();
                }
            }
            catch (Exception e) { }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            // Saved widgets get a time zone only from the location row read in the weather branch,
            // so a clock-only layout never applies the world-clock shift.
            timeZone = null;
        }
        else
        {
            layout = settings.layoutId;
            clock24 = settings.clock24;
            shortClock = settings.shortClock;
            dateFormat = helper.getDateFormat(settings.dateFormat);
            locationId = settings.location;
            background = settings.background;
            backgroundAlpha = 100 - settings.backgroundTransparency;
            clock = settings.clock;
            clockAlpha = 100 - settings.clockTransparency;
            numbers = settings.clockNumbers;
            clockAnimation = settings.clockAnimation;
            weatherIcons = settings.weatherIcons;
            battery = settings.battery;
            color = settings.textColor;
            font = settings.font;
            shadow = settings.shadow;
            worldClock = settings.worldClock;
            timeZone = settings.timeZone;
            dateInteraction = "";
            clockInteraction = "";
            interactions = 0;
        }
        // The typeface is loaded once here and passed to every renderText call below.
        Typeface fonts = helper.loadThemeTypeface(context, font);
        // The layout id comes from the widget row or the preview settings; the type number only
        // decides which views inside it get filled.
        RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
        if (customLayout == false)
        {
            // The background click is set first, so later click intents on the views inside it
            // cover their own areas.
            helper.setClickIntent(context, "", R.id.WidgetBackground, rv, true, widget, lockWidget);
        }
        rv.setImageViewUri(R.id.WidgetBackground, helper.getThemeImageUri(context, "widget_bg", background, "bkg/", true));
        rv.setInt(R.id.WidgetBackground, "setAlpha", (int)(255 * (backgroundAlpha / 100f)));

        // Load weather
        if (type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9)
        {
            Cursor locationCursor = null;
            String city = "";
            try {
                // A missing row and any query error both end in WidgetException("Location
                // removed"). The inner throw with a null message is caught by the catch below and
                // replaced by that one.
                locationCursor = resolver.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationId), locationColumns, null, null, null);
                if (locationCursor != null && locationCursor.moveToFirst())
                {
                    timeZone = locationCursor.getString(0);
                    city = locationCursor.getString(1);
                    // For location id 0 the world-clock shift is switched off, even if the widget
                    // row enabled it.
                    if (locationId == 0)
                        worldClock = 0;
                    locationCursor.close();
                }
                else
                {
                    throw new WidgetException(null);
                }
            }
            catch (Exception e)
            {
                throw new WidgetException("Location removed");
            }
            finally
            {
                if (locationCursor != null)
                    locationCursor.close();
            }

            boolean isDay = true;
            String conditionText = "---";
            int condition1d = 0;
            String day1Name = "---";
            int high1d = 999;
            int low1d = 999;
            int condition2d = 0;
            String day2Name = "---";
            int high2d = 999;
            int low2d = 999;
            int condition3d = 0;
            String day3Name = "---";
            int high3d = 999;
            int low3d = 999;
            int condition4d = 0;
            String day4Name = "---";
            int high4d = 999;
            int low4d = 999;
            Cursor forecastCursor = null;
            try {
                // Today's date and hour are taken in GMT, so forecast rows are selected by the GMT
                // date, not by the device's local date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date = ForecastLoader.dateFormat.format(calendar.getTime());
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                // Rows are sorted by distance from the current hour, so the first row is the
                // closest one. At hour 14, rows for hours 12 and 15 sort as 2 and 1, and hour 15
                // is picked.
                String order = "ABS(hour - " + String.valueOf(hourOfDay) + ")";
                forecastCursor = resolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId), hourlyColumns, "day=?", new String[] { date }, order);
                if (forecastCursor != null && forecastCursor.moveToFirst())
                {
                    temperature = forecastCursor.getInt(0);
                    if (celsius)
                        temperature = helper.fahrenheitToCelsius(temperature);
                    conditionCode = forecastCursor.getInt(1);
                    // The condition code indexes the string array directly. An out-of-range code
                    // throws into the catch below, leaving the temperature already set and the
                    // condition text as "---".
                    conditionText = context.getResources().getStringArray(R.array.weather_conditions)[conditionCode];
                    forecastCursor.close();
                }
                else
                {
                    // No hourly rows for today means tomorrow is used, taking the row closest to
                    // hour 0. From here date holds tomorrow, so the daily lookup below also starts
                    // at tomorrow.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    date = ForecastLoader.dateFormat.format(calendar.getTime());
                    order = "ABS(hour - " + String.valueOf(0) + ")";
                    if (forecastCursor != null)
                        forecastCursor.close();
                    forecastCursor = resolver.query(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId), hourlyColumns, "day=?", new String[] { date }, order);
                    if (forecastCursor != null && forecastCursor.moveToFirst())
                    {
                        temperature = forecastCursor.getInt(0);
                        if (celsius)
                            temperature = helper.fahrenheitToCelsius(temperature);
                        conditionCode = forecastCursor.getInt(1);
                        conditionText = context.getResources().getStringArray(R.array.weather_conditions)[conditionCode];
                        forecastCursor.close();
                    }
                    else
                    {
                        conditionText = "---";
                    }
                }
                if (forecastCursor != null)
                    forecastCursor.close();
                // Daily rows are walked forward from the first until one's date equals date. The
                // rows after that match are read as the next four days, so their order in the
                // cursor decides which day each slot shows.
                forecastCursor = resolver.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId), dailyColumns, null, null, null);
                if (forecastCursor != null && forecastCursor.moveToFirst())
                {
                    while (!forecastCursor.getString(0).contentEquals(date))
                        forecastCursor.moveToNext();
                    high = forecastCursor.getInt(1);
                    if (celsius)
                        high = helper.fahrenheitToCelsius(high);
                    low = forecastCursor.getInt(2);
                    if (celsius)
                        low = helper.fahrenheitToCelsius(low);
                    String sunrise = forecastCursor.getString(3);
                    String sunset = forecastCursor.getString(4);
                    // Only the hour part is used: "06:45" gives 6. The helper then decides whether
                    // the current hour in the location's zone falls between sunrise and sunset,
                    // which picks day or night icons.
                    if (sunrise != null && sunset != null)
                    {
                        String[] sunriseTokens = sunrise.split(":");
                        int sunriseHour = Integer.parseInt(sunriseTokens[0]);
                        String[] sunsetTokens = sunset.split(":");
                        int sunsetHour = Integer.parseInt(sunsetTokens[0]);
                        isDay = helper.isHourInRangeInZone(sunriseHour, sunsetHour, timeZone);
                    }
                    // Types 5, 7 and 9 show a four-day strip; only 7 and 9 also show each day's
                    // high and low, while type 5 keeps them at 999.
                    if (type == 5 || type == 7 || type == 9)
                    {
                        forecastCursor.moveToNext();
                        condition1d = forecastCursor.getInt(5);
                        // The calendar advances one day per row, so the day names stay in step
                        // with the rows, including when the fallback above had already moved it to
                        // tomorrow.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        day1Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        if (type == 7 || type == 9)
                        {
                            high1d = forecastCursor.getInt(1);
                            if (celsius)
                                high1d = helper.fahrenheitToCelsius(high1d);
                            low1d = forecastCursor.getInt(2);
                            if (celsius)
                                low1d = helper.fahrenheitToCelsius(low1d);
                        }
                        else
                        {
                            high1d = 999;
                            low1d = 999;
                        }
                        forecastCursor.moveToNext();
                        condition2d = forecastCursor.getInt(5);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        day2Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        if (type == 7 || type == 9)
                        {
                            high2d = forecastCursor.getInt(1);
                            if (celsius)
                                high2d = helper.fahrenheitToCelsius(high2d);
                            low2d = forecastCursor.getInt(2);
                            if (celsius)
                                low2d = helper.fahrenheitToCelsius(low2d);
                        }
                        else
                        {
                            high2d = 999;
                            low2d = 999;
                        }
                        forecastCursor.moveToNext();
                        condition3d = forecastCursor.getInt(5);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        day3Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        if (type == 7 || type == 9)
                        {
                            high3d = forecastCursor.getInt(1);
                            if (celsius)
                                high3d = helper.fahrenheitToCelsius(high3d);
                            low3d = forecastCursor.getInt(2);
                            if (celsius)
                                low3d = helper.fahrenheitToCelsius(low3d);
                        }
                        else
                        {
                            high3d = 999;
                            low3d = 999;
                        }
                        forecastCursor.moveToNext();
                        condition4d = forecastCursor.getInt(5);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        day4Name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                        if (type == 7 || type == 9)
                        {
                            high4d = forecastCursor.getInt(1);
                            if (celsius)
                                high4d = helper.fahrenheitToCelsius(high4d);
                            low4d = forecastCursor.getInt(2);
                            if (celsius)
                                low4d = helper.fahrenheitToCelsius(low4d);
                        }
                        else
                        {
                            high4d = 999;
                            low4d = 999;
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }
            finally
            {
                if (forecastCursor != null)
                    forecastCursor.close();
            }

            // Show weather
            try {
                // With keyguard 0 icons are passed as URIs; otherwise the helper produces bitmaps,
                // a choice made again for every icon, the separator and the battery views.
                if (keyguard == 0) {
                    rv.setImageViewUri(R.id.CurrentWeatherImage, helper.getWeatherIconUri(context, conditionCode, weatherIcons, isDay));
                } else {
                    rv.setImageViewBitmap(R.id.CurrentWeatherImage, helper.getWeatherIconBitmap(context, conditionCode, weatherIcons, isDay));
                }
                String currentTemp = "---";
                // For example, 72 becomes "72°". Any real reading of exactly 999 would also show
                // as "---".
                if (temperature != 999) {
                    currentTemp = Integer.valueOf(temperature).toString() + "°";
                }
                // City and temperature sizes depend on the type: type 8 uses the small size for
                // the city with false as the sixth renderText argument, and types 3 to 7 and 9 use
                // the medium size with true.
                if (type == 8) {
                    rv.setImageViewBitmap(R.id.CityName, helper.renderText(context, city, color, helper.smallTextSize, fonts, false, shadow));
                    rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTemp, color, helper.largeTextSize, fonts, false, shadow));
                }
                if (type == 4 || type == 5 || type == 6) {
                    rv.setImageViewBitmap(R.id.CityName, helper.renderText(context, city, color, helper.mediumTextSize, fonts, true, shadow));
                    rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTemp, color, helper.largeTextSize, fonts, false, shadow));
                }
                if (type == 9) {
                    rv.setImageViewBitmap(R.id.CityName, helper.renderText(context, city, color, helper.mediumTextSize, fonts, true, shadow));
                    rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTemp, color, helper.largeTextSize, fonts, false, shadow));
                }
                if (type == 3 || type == 7) {
                    rv.setImageViewBitmap(R.id.CityName, helper.renderText(context, city, color, helper.mediumTextSize, fonts, true, shadow));
                    rv.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTemp, color, helper.largeTextSize, fonts, false, shadow));
                }
                // Types 5 and 8 render the condition text small, and 3, 7 and 9 render it medium.
                // Types 4 and 6 set no condition text.
                if (type == 3 || type == 5 || type == 7 || type == 8 || type == 9) {
                    if (type == 5 || type == 8) {
                        rv.setImageViewBitmap(R.id.WeatherCondition, helper.renderText(context, conditionText, color, helper.smallTextSize, fonts, false, shadow));
                    }
                    if (type == 3 || type == 9 || type == 7) {
                        rv.setImageViewBitmap(R.id.WeatherCondition, helper.renderText(context, conditionText, color, helper.mediumTextSize, fonts, false, shadow));
                    }
                }
                // Types 3, 6 and 8 draw high and low small, and types 4, 7 and 9 draw them medium.
                // Both groups tint the A1 and A2 images with the text colour. Color.parseColor
                // throws on an unparseable string, which the catch below swallows, so the rest of
                // the weather views stay unset.
                if (type == 3 || type == 8 || type == 6) {
                    String high12 = "---";
                    if (high != 999) {
                        high12 = Integer.valueOf(high).toString() + "°";
                    }
                    rv.setImageViewBitmap(R.id.CurrentTempHigh, helper.renderText(context, high12, color, helper.smallTextSize, fonts, false, shadow));
                    String low12 = "---";
                    if (low != 999) {
                        low12 = Integer.valueOf(low).toString() + "°";
                    }
                    rv.setImageViewBitmap(R.id.CurrentTempLow, helper.renderText(context, low12, color, helper.smallTextSize, fonts, false, shadow));
                    rv.setInt(R.id.A1, "setColorFilter", Color.parseColor(color));
                    rv.setInt(R.id.A2, "setColorFilter", Color.parseColor(color));
                }
                if (type == 9 || type == 7 || type == 4) {
                    String high11 = "---";
                    if (high != 999) {
                        high11 = Integer.valueOf(high).toString() + "°";
                    }
                    rv.setImageViewBitmap(R.id.CurrentTempHigh, helper.renderText(context, high11, color, helper.mediumTextSize, fonts, false, shadow));
                    String low11 = "---";
                    if (low != 999) {
                        low11 = Integer.valueOf(low).toString() + "°";
                    }
                    rv.setImageViewBitmap(R.id.CurrentTempLow, helper.renderText(context, low11, color, helper.mediumTextSize, fonts, false, shadow));
                    rv.setInt(R.id.A1, "setColorFilter", Color.parseColor(color));
                    rv.setInt(R.id.A2, "setColorFilter", Color.parseColor(color));
                }
                Intent intent = new Intent(context, ActivityWeather.class);
                intent.putExtra("LOCATION", locationId);
                // The location id is used as the request code. Extras do not count when
                // PendingIntents are matched, so with one shared code FLAG_UPDATE_CURRENT would
                // overwrite the LOCATION extra of widgets set to other locations.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, locationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (customLayout == false) {
                    rv.setOnClickPendingIntent(R.id.CurrentWeatherInfo, pendingIntent);
                    // Types 3, 5, 7 and 8 have a second weather area that gets the same click.
                    if (type == 3 || type == 5 || type == 7 || type == 8) {
                        rv.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, pendingIntent);
                    }
                }
                // Each day slot gets an icon, a short day name and, for types 7 and 9, a "low /
                // high" label such as "58° / 71°". The later slots reuse low_11 and high_11.
                if (type == 5 || type == 7 || type == 9) {
                    if (keyguard == 0) {
                        rv.setImageViewUri(R.id.WeatherIcon1, helper.getWeatherIconUri(context, condition1d, weatherIcons, isDay));
                    } else {
                        rv.setImageViewBitmap(R.id.WeatherIcon1, helper.getWeatherIconBitmap(context, condition1d, weatherIcons, isDay));
                    }
                    rv.setImageViewBitmap(R.id.WeatherDayShort1, helper.renderText(context, day1Name, color, helper.smallTextSize, fonts, false, shadow));
                    String low_11;
                    String high_11;
                    String low_1;
                    String high_1;
                    if (type == 7 || type == 9) {
                        high_1 = "---";
                        if (high1d != 999) {
                            high_1 = Integer.valueOf(high1d).toString() + "°";
                        }
                        low_1 = "---";
                        if (low1d != 999) {
                            low_1 = Integer.valueOf(low1d).toString() + "°";
                        }
                        rv.setImageViewBitmap(R.id.TempHi1, helper.renderText(context, low_1 + " / " + high_1, color, helper.smallTextSize, fonts, false, shadow));
                    }
                    if (keyguard == 0) {
                        rv.setImageViewUri(R.id.WeatherIcon2, helper.getWeatherIconUri(context, condition2d, weatherIcons, isDay));
                    } else {
                        rv.setImageViewBitmap(R.id.WeatherIcon2, helper.getWeatherIconBitmap(context, condition2d, weatherIcons, isDay));
                    }
                    rv.setImageViewBitmap(R.id.WeatherDayShort2, helper.renderText(context, day2Name, color, helper.smallTextSize, fonts, false, shadow));
                    if (type == 7 || type == 9) {
                        high_11 = "---";
                        if (high2d != 999) {
                            high_11 = Integer.valueOf(high2d).toString() + "°";
                        }
                        low_11 = "---";
                        if (low2d != 999) {
                            low_11 = Integer.valueOf(low2d).toString() + "°";
                        }
                        rv.setImageViewBitmap(R.id.TempHi2, helper.renderText(context, low_11 + " / " + high_11, color, helper.smallTextSize, fonts, false, shadow));
                    }
                    if (keyguard == 0) {
                        rv.setImageViewUri(R.id.WeatherIcon3, helper.getWeatherIconUri(context, condition3d, weatherIcons, isDay));
                    } else {
                        rv.setImageViewBitmap(R.id.WeatherIcon3, helper.getWeatherIconBitmap(context, condition3d, weatherIcons, isDay));
                    }
                    rv.setImageViewBitmap(R.id.WeatherDayShort3, helper.renderText(context, day3Name, color, helper.smallTextSize, fonts, false, shadow));
                    if (type == 7 || type == 9) {
                        high_11 = "---";
                        if (high3d != 999) {
                            high_11 = Integer.valueOf(high3d).toString() + "°";
                        }
                        low_11 = "---";
                        if (low3d != 999) {
                            low_11 = Integer.valueOf(low3d).toString() + "°";
                        }
                        rv.setImageViewBitmap(R.id.TempHi3, helper.renderText(context, low_11 + " / " + high_11, color, helper.smallTextSize, fonts, false, shadow));
                    }
                    if (keyguard == 0) {
                        rv.setImageViewUri(R.id.WeatherIcon4, helper.getWeatherIconUri(context, condition4d, weatherIcons, isDay));
                    } else {
                        rv.setImageViewBitmap(R.id.WeatherIcon4, helper.getWeatherIconBitmap(context, condition4d, weatherIcons, isDay));
                    }
                    rv.setImageViewBitmap(R.id.WeatherDayShort4, helper.renderText(context, day4Name, color, helper.smallTextSize, fonts, false, shadow));
                    if (type == 7 || type == 9) {
                        high_11 = "---";
                        if (high4d != 999) {
                            high_11 = Integer.valueOf(high4d).toString() + "°";
                        }
                        low_11 = "---";
                        if (low4d != 999) {
                            low_11 = Integer.valueOf(low4d).toString() + "°";
                        }
                        rv.setImageViewBitmap(R.id.TempHi4, helper.renderText(context, low_11 + " / " + high_11, color, helper.smallTextSize, fonts, false, shadow));
                    }
                    if (customLayout == false) {
                        rv.setOnClickPendingIntent(R.id.LongtermForecast, pendingIntent);
                    }
                }
            }
            catch (Exception e) { }
        }
        // The clock and date below are both drawn from this calendar, so the world-clock shift
        // applies to both.
        Calendar calendar1 = Calendar.getInstance();
        if (worldClock == 1 && timeZone != null) {
            try {
                TimeZone loc = TimeZone.getTimeZone(timeZone);
                int offset = loc.getOffset(calendar1.getTimeInMillis());
                int offset0 = TimeZone.getDefault().getOffset(calendar1.getTimeInMillis());
                // The difference between the two zone offsets is added to the current time. For a
                // zone at +9 h and a device at +1 h, 32400000 - 3600000 ms adds 8 hours. An
                // unknown zone id gives GMT's offset of 0, and any exception leaves local time.
                calendar1.add(Calendar.MILLISECOND, offset - offset0);
            } catch (Exception e) { }
        }
        // Every type except 9, the weather-only code "w", draws the digit clock.
        if (type != 9)
        {
            rv.setImageViewUri(R.id.ClockBackground, helper.getThemeImageUri(context, "widget_clock_bg", clock, "cbg/", true));
            rv.setInt(R.id.ClockBackground, "setAlpha", (int)(255 * (clockAlpha / 100f)));
            // Show clock
            int minute = calendar1.get(Calendar.MINUTE);
            int hour;
            if (clock24 == 1)
            {
                hour = calendar1.get(Calendar.HOUR_OF_DAY);
                rv.setViewVisibility(R.id.AMPMLabel, View.GONE);
            }
            else
            {
                // HOUR runs from 0 to 11, so 0 is shown as 12: both midnight and noon read 12.
                hour = calendar1.get(Calendar.HOUR);
                if (hour == 0)
                    hour = 12;
                int ampm = calendar1.get(Calendar.AM_PM);
                if (ampm == Calendar.AM)
                {
                    rv.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_am", numbers, "nmb/", false));
                }
                else
                {
                    rv.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_pm", numbers, "nmb/", false));
                }
                rv.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
            }
            if (keyguard == 0)
            {
                rv.setImageViewUri(R.id.Separator, helper.getThemeImageUri(context, "number_space", numbers, "nmb/", false));
            }
            else
            {
                // The keyguard path uses the plain drawable and ignores the numbers theme.
                rv.setImageViewBitmap(R.id.Separator, helper.getDrawableBitmap(context, "number_space"));
            }
            // Show minutes right digit
            int mOne = minute % 10;
            int mTwo = minute / 10;
            // Animated layouts carry the old digit in Element_1 and the new one in Element_2, so
            // the previous value is computed too. At minute 30, mOne is 0 and the previous digit
            // wraps to 9.
            if (keyguard == 0 && clockAnimation > 0)
            {
                String oneS = "number_" + Integer.toString(mOne);
                String cone;
                RemoteViews view = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                    view.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                    int prev0 = mOne - 1;
                    if (prev0 == -1)
                        prev0 = 9;
                    cone = "number_" + Integer.toString(prev0);
                    view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, cone, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Minute2);
                rv.addView(R.id.Minute2, view);
            }
            else
            {
                String oneS = "number_" + Integer.toString(mOne);
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Minute2);
                rv.addView(R.id.Minute2, view);
            }
            // Show minutes left digit
            if (keyguard == 0 && clockAnimation > 0 && mOne == 0)
            {
                String oneS = "number_" + Integer.toString(mTwo);
                String cone;
                RemoteViews view = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                    view.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                    int prev0 = mTwo - 1;
                    if (prev0 == -1)
                        prev0 = 5;
                    cone = "number_" + Integer.toString(prev0);
                    view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, cone, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Minute1);
                rv.addView(R.id.Minute1, view);
            }
            else
            {
                String oneS = "number_" + Integer.toString(mTwo);
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Minute1);
                rv.addView(R.id.Minute1, view);
            }
            // Show hours right digit
            int hOne = hour % 10;
            int hTwo = hour / 10;
            // The hour's ones digit changes only at :00. In 24-hour mode, hour 0 follows 23, so
            // the previous digit is 3. In 12-hour mode, hour 1 follows 12, so it is 2. Other hours
            // use (hour - 1) % 10; at 20:00 that is 19 % 10 = 9.
            if (keyguard == 0 && clockAnimation > 0 && mTwo == 0 && mOne == 0)
            {
                String oneS = "number_" + Integer.toString(hOne);
                RemoteViews view = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                    view.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                    int prev0 = (hour - 1) % 10;
                    if (clock24 == 1)
                    {
                        if (hour == 0)
                            prev0 = 3;
                    }
                    else
                    {
                        if (hour == 1)
                            prev0 = 2;
                    }
                    String cone = "number_" + Integer.toString(prev0);
                    view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, cone, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Hour2);
                rv.addView(R.id.Hour2, view);
            }
            else
            {
                String oneS = "number_" + Integer.toString(hOne);
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, oneS, numbers, "nmb/", false));
                rv.removeAllViews(R.id.Hour2);
                rv.addView(R.id.Hour2, view);
            }
            // Hide hours left digit when it is zero in short clock mode
            if (shortClock == 1 && hTwo == 0)
            {
                rv.setViewVisibility(R.id.Hour1, View.GONE);
            }
            else
            {
                rv.setViewVisibility(R.id.Hour1, View.VISIBLE);
                // Show hours left digit
                String twoS = "number_" + Integer.toString(hTwo);
                // The tens digit changes when the ones roll to 0 (for example 09 to 10, 19 to 20,
                // 23 to 00) or, in 12-hour mode, when 12 becomes 1.
                boolean firstDigitChanges = false;
                if (clock24 == 1 && hOne == 0)
                    firstDigitChanges = true;
                else if (hOne == 0 || (clock24 != 1 && hTwo == 0 && hOne == 1))
                    firstDigitChanges = true;
                RemoteViews view;
                if (keyguard == 0 && clockAnimation > 0 && mTwo == 0 && mOne == 0 && firstDigitChanges)
                {
                    view = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                        view.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, twoS, numbers, "nmb/", false));
                        // The old tens digit is (hour - 1) / 10, e.g. 0 for 10:00 in 24-hour mode.
                        // Midnight follows 23, so it is 2. In 12-hour mode, 1 follows 12, so it is
                        // 1. With short clock, 10 follows 9, which had no tens digit, so -1 hides
                        // Element_1 instead of animating from 0.
                        int prev0 = (hour - 1) / 10;
                        if (clock24 == 1)
                        {
                            if (hour == 0)
                                prev0 = 2;
                        }
                        else
                        {
                            if (hour == 1)
                                prev0 = 1;
                            else if (hour == 10 && shortClock == 1)
                                prev0 = -1;
                        }
                        if (prev0 != -1)
                        {
                            String cone = "number_" + Integer.toString(prev0);
                            view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, cone, numbers, "nmb/", false));
                        }
                        else
                        {
                            view.setViewVisibility(R.id.Element_1, View.GONE);
                        }
                }
                else
                {
                    view = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                    view.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, twoS, numbers, "nmb/", false));
                }
                rv.removeAllViews(R.id.Hour1);
                rv.addView(R.id.Hour1, view);
            }
            if (customLayout == false)
            {
                // Interaction modes 1 and 3 give the clock its configured action without the
                // widget URI. Other values pass true and the widget URI, the same arguments the
                // background click uses.
                if (interactions == 3 || interactions == 1)
                {
                    helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rv, false, null, lockWidget);
                }
                else
                {
                    helper.setClickIntent(context, clockInteraction, R.id.TimeElement, rv, true, widget, lockWidget);
                }
            }
        }
        // Date section for types 1 to 6, the codes containing 'd'.
        if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) 
        {
            // Load date
            if (type == 1)
            {
                // Formatter conversions: %tA is the full weekday name, %td the two-digit day of
                // month (e.g. "05") and %tB the full month name, all in the default locale. Type 1
                // draws the day number at size 55.
                rv.setImageViewBitmap(R.id.DateDay, helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", calendar1), color, helper.mediumTextSize, fonts,        true, shadow));
                String dateStr = String.format(Locale.getDefault(), "%1$td", calendar1);
                rv.setImageViewBitmap(R.id.DateNumber, helper.renderText(context, dateStr, color, 55, fonts, false, shadow));
                rv.setImageViewBitmap(R.id.DateMonth, helper.renderText(context, String.format(Locale.getDefault(), "%1$tB", calendar1), color, helper.mediumTextSize,    fonts, false, shadow));
            }
            else if (type == 2)
            {
                rv.setImageViewBitmap(R.id.DateDay, helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", calendar1), color, helper.mediumTextSize, fonts,        true, shadow));
                rv.setImageViewBitmap(R.id.DateNumber, helper.renderText(context, String.format(Locale.getDefault(), "%1$td", calendar1), color, helper.mediumTextSize,    fonts, false, shadow));
                rv.setImageViewBitmap(R.id.DateMonth, helper.renderText(context, String.format(Locale.getDefault(), "%1$tB", calendar1), color, helper.mediumTextSize,    fonts, false, shadow));
            }
            else
            {
                // The pattern comes from the helper's format table. An invalid pattern throws
                // here, outside any local catch, and buildRemoteViews then shows the loading
                // layout.
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
                rv.setImageViewBitmap(R.id.Date, helper.renderText(context, format.format(calendar1.getTime()), color, helper.mediumTextSize, fonts, false, shadow));
            }
            if (customLayout == false)
            {
                // Modes 2 and 3 give the date its configured action without the widget URI, so
                // mode 3 applies this to both clock and date.
                if (interactions == 3 || interactions == 2)
                {
                    helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rv, false, null, lockWidget);
                }
                else
                {
                    helper.setClickIntent(context, dateInteraction, R.id.DateStamp, rv, true, widget, lockWidget);
                }
            }
        }
        // Battery section for types 2, 6 and 8, the codes containing 'b'; every one of these types
        // gets the same call with the same arguments.
        if (type == 2 || type == 6 || type == 8)
        {
            if (type == 2)
            {
                if (keyguard == 0) {
                    helper.setBatteryTextAndIconUri(context, rv, battery, false, fonts, color, helper.mediumTextSize, shadow);
                } else {
                    helper.setBatteryViews(context, rv, false, fonts, color, helper.mediumTextSize, shadow);
                }
            }
            if (type == 6 || type == 8)
            {
                if (keyguard == 0) {
                    helper.setBatteryTextAndIconUri(context, rv, battery, false, fonts, color, helper.mediumTextSize, shadow);
                } else {
                    helper.setBatteryViews(context, rv, false, fonts, color, helper.mediumTextSize, shadow);
                }
            }
            if (customLayout == false)
            {
                // ACTION_POWER_USAGE_SUMMARY opens the system's battery usage screen; request code
                // 0 is shared by every widget, since the intent carries no per-widget data.
                Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                PendingIntent batteryPendingIntent = PendingIntent.getActivity(context, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.BatteryWrapper, batteryPendingIntent);
            }
        }
        // The returned views are not pushed to AppWidgetManager here; the caller decides where
        // they are applied.
        return rv;
    }
}
