/*
 * Builds and refreshes a 4x2 Android home-screen widget that can show a clock, the date, battery
 * state and weather. The lifecycle callbacks and a custom refresh broadcast all go through
 * updateWidgets, which builds no views: it reads each widget's features code from the content
 * provider and then starts weather work, the time alarm, or both. buildViews is the static entry
 * that turns a widget row, or a PreviewSettings object, into RemoteViews. It maps the features
 * code to a theme number from 1 to 9 and hands off to buildLayout, which reads settings,
 * temperature unit, location and forecasts, then fills the views. Column arrays are read by
 * position, and most failures fall back to placeholder values or the loading layout.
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

public class Widget4x2 extends AppWidgetProvider {

    /**
     * Columns are read by index everywhere, for example 0 loc_id, 6 features, 21 keyguard and 22
     * widget_lock. Inserting or reordering an entry shifts every getInt and getString call in
     * updateWidgets, buildViews and buildLayout.
     */
    private static final String[] settingsColumns = {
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
     * Read as index 0 for the zone ID and index 1 for the displayed city name.
     */
    private static final String[] locationColumns = {
            "time_zone",
            "city"
    };

    /**
     * Only a stored value of exactly 1 switches temperatures to Celsius. Any other value keeps
     * Fahrenheit.
     */
    private static final String[] tempUnitColumns = {
            "temp_unit"
    };

    /**
     * Index 1 is used as a position in R.array.weather_conditions and as the current weather icon
     * code.
     */
    private static final String[] currentWeatherColumns = {
            "temp",
            "conditions_code"
    };

    /**
     * Index 0 is compared with ForecastLoader.dateFormat strings to find today's row. Index 5
     * supplies the icons for the following days in theme 9.
     */
    private static final String[] forecastColumns = {
            "date",
            "tempHigh",
            "tempLow",
            "sunrise",
            "sunset",
            "conditions_code"
    };

    /**
     * onReceive compares every received action with this value. A match refreshes only the widget
     * whose id is in the "ID" extra, or id 0 if that extra is missing.
     */
    public static String refreshAction = "";

    /**
     * Assigned in onDisabled just before it is used there. No other method reads it.
     */
    private PendingIntent alarmIntent = null;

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
     * super runs first so that the standard update, enable, disable and delete broadcasts still
     * reach their callbacks. A null action never matches, because equals(null) is false.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (refreshAction.equals(intent.getAction())) {
            updateWidgets(context, new int[]{intent.getIntExtra("ID", 0)});
        }
    }

    /**
     * No RemoteViews are pushed here. The ids are only passed on, so what happens next depends on
     * the features the widgets have stored.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetIds);
    }

    /**
     * A null id array means every instance of this provider. The features letters of all the
     * widgets, joined, decide the background work: "w" starts a weather update, and "c", "d" or
     * "b" schedule the time alarm. If no row is found or the query fails, features stays empty and
     * nothing is started. A null features column in any row starts both.
     */
    public void updateWidgets(Context context, int[] appWidgetIds) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // The refresh path in onReceive always passes an array, so null only arrives from callers
        // that want every placed instance of this provider.
        if (appWidgetIds == null) {
            appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
        }
        // Letters from all widgets are concatenated, and null is a sticky marker. For example,
        // rows "cd" and "w" give "cdw", so weather work and the alarm both start. Once a null
        // column turns this into null, the features != null guard stops any further concatenation.
        String features = "";
        Uri queryUri = null;
        Cursor c = null;
        ContentResolver resolver = context.getContentResolver();
        for (int appWidgetId : appWidgetIds) {
            queryUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
            // A query that fails for one widget only drops that widget's letters. The loop goes on
            // to the other ids.
            try {
                if (queryUri != null) {
                    c = resolver.query(queryUri, settingsColumns, null, null, null);
                }
                if (c != null && c.moveToFirst() && features != null) {
                    features = c.isNull(6) ? null : features + c.getString(6);
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (features != null) {
            if (features.contains("w")) {
                // UpdateService.isUpdating keeps a second job from being queued while one runs.
                // Job id 1000 must stay the same for every enqueueWork call that targets
                // UpdateService.
                if (!UpdateService.isUpdating) {
                    Intent serviceIntent = new Intent(context, UpdateService.class);
                    JobIntentService.enqueueWork(context, UpdateService.class, 1000, serviceIntent);
                }
            }
            // Every layout code in buildViews except "w" contains "c" or "d". So a screen holding
            // only weather-only widgets never schedules the time alarm.
            if (features.contains("c") || features.contains("d") || features.contains("b")) {
                TimeReceiver.scheduleNextAlarm(context);
            }
        } else {
            // A null features value means buildViews has not yet chosen a default layout, so both
            // kinds of background work are started unconditionally.
            if (!UpdateService.isUpdating) {
                Intent serviceIntent = new Intent(context, UpdateService.class);
                JobIntentService.enqueueWork(context, UpdateService.class, 1000, serviceIntent);
            }
            TimeReceiver.scheduleNextAlarm(context);
        }
    }

    /**
     * Deletes the stored settings row for each removed widget id, so a later id never inherits old
     * settings through AppWidgetsContract.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ContentResolver resolver = context.getContentResolver();
        for (int appWidgetId : appWidgetIds) {
            Uri deleteUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, appWidgetId);
            resolver.delete(deleteUri, null, null);
        }
    }

    /**
     * Gets the same ids that a null array would give to updateWidgets, so the first placed
     * instance starts background work at once.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
        this.updateWidgets(context, appWidgetIds);
    }

    /**
     * A null ws means a placed widget: settings and the lock-screen flag are read from
     * widgetDataUri. A non-null ws is a preview: its features are used, and lockscreen stays 0.
     * With no row found, features stays "" and the result is the loading layout.
     */
    public static RemoteViews buildViews(Context context, Uri widgetDataUri, PreviewSettings ws) {
        Cursor c;
        RemoteViews views;
        String features = "";
        int lockscreen = 0;

        if (ws == null) {
            ContentResolver resolver = context.getContentResolver();
            c = null;
            try {
                c = resolver.query(widgetDataUri, settingsColumns, null, null, null);
                if (c != null && c.moveToFirst()) {
                    features = c.getString(6);
                    lockscreen = c.getInt(21);
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            features = ws.features;
        }

        try {
            // Choosing a default element writes both layout and features back to widgetDataUri,
            // also for a preview whose features are null. Later builds and updateWidgets then see
            // a real code instead of null.
            if (features == null) {
                WidgetHelper helper = new WidgetHelper();
                String label = helper.getDefaultElementLabel("Widget4x2", context);
                int layout = helper.getElementLayoutId(label, "Widget4x2", context);
                features = helper.toElementCode(label, context);

                ContentValues values = new ContentValues();
                values.clear();
                values.put("layout", layout);
                values.put("features", features);

                ContentResolver resolver = context.getContentResolver();
                resolver.update(widgetDataUri, values, null, null);
            }

            // The codes map to themes by content: 1 is clock and date, 2 adds battery. Themes 3 to
            // 5 are clock, date and weather with different details, 6 is clock, date, weather and
            // battery, 7 is clock and weather, and 8 adds battery. Theme 9 is weather with a
            // four-day forecast and no clock. Any other code shows the loading layout.
            if (features.contentEquals("cd")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 1, ws);
            } else if (features.contentEquals("cdb")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 2, ws);
            } else if (features.contentEquals("cdw1")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 3, ws);
            } else if (features.contentEquals("cdw2")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 4, ws);
            } else if (features.contentEquals("cdw3")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 5, ws);
            } else if (features.contentEquals("cdwb")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 6, ws);
            } else if (features.contentEquals("cw")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 7, ws);
            } else if (features.contentEquals("cwb")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 8, ws);
            } else if (features.contentEquals("w")) {
                views = Widget4x2.buildLayout(context, widgetDataUri, lockscreen, 9, ws);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
        } catch (WidgetException exception) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_location_removed);
            Intent editIntent = new Intent(context, ActivityConfig.class);
            editIntent.setData(widgetDataUri);
            editIntent.putExtra("LOCATION_REMOVED", true);
            PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget, onClickPendingIntent);
        } catch (Exception exception) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        }

        return views;
    }

    /**
     * theme decides which parts are drawn, following the code table in buildViews. A nonzero
     * lockscreen makes images go in as bitmaps instead of URIs and turns off digit animation. ws
     * supplies the settings for previews, and previews get no click handlers.
     */
    private static RemoteViews buildLayout(Context context, Uri appWidgetUri, int lockscreen, int theme, PreviewSettings ws) throws WidgetException {
        int layout = 0;
        int clock24 = 0;
        int shortClock = 0;
        int locationId = 0;
        Cursor c;
        String timeZone = null, timeInteraction = "", dateInteraction = "";
        int onclickAction = 0;
        String bg = "";
        int backgroundAlpha = 0;
        String clockType = "";
        int clockAlpha = 0;
        String clockNumbers = "";
        String weatherIcons = "";
        String batteryTheme = "";
        String color = "#303030";
        int worldclock = 0;
        String font = "";
        String city = "";
        boolean shadow = false;
        // Used when the widget row cannot be read. Any value above 0 selects an animation layout
        // through WidgetHelper.getClockAnimationLayout.
        int clockAnimation = 1;
        WidgetHelper helper = new WidgetHelper();
        String dateFormat = helper.getDateFormat(0);
        boolean lock = false;

        // Previews never read the widget row and never attach click intents. The background, time,
        // date, weather and battery taps are all skipped for them.
        boolean customized = ws != null;

        if (customized) {

            layout = ws.layoutId;
            clock24 = ws.clock24;
            shortClock = ws.shortClock;
            dateFormat = helper.getDateFormat(ws.dateFormat);
            locationId = ws.location;
            bg = ws.background;
            backgroundAlpha = 100 - ws.backgroundTransparency;
            clockType = ws.clock;
            clockAlpha = 100 - ws.clockTransparency;
            clockNumbers = ws.clockNumbers;
            clockAnimation = ws.clockAnimation;
            weatherIcons = ws.weatherIcons;
            batteryTheme = ws.battery;
            color = ws.textColor;
            font = ws.font;
            shadow = ws.shadow;
            worldclock = ws.worldClock;
            // For themes 3 to 9 this zone is later replaced by the one stored for the location.
            // For themes 1 and 2 it is the only source the world clock can use.
            timeZone = ws.timeZone;

        }

        ContentResolver resolver = context.getContentResolver();
        // 999 is the "no data" value: any temperature still at 999 is shown as "---".
        int celsius = 0, whigh = 999, wlow = 999, wtemp = 999;
        c = null;
        try {
            // Row 0 holds the one global temperature unit that every widget shares.
            Uri settingsUri = ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0);
            c = resolver.query(settingsUri, tempUnitColumns, null, null, null);
            if (c != null && c.moveToFirst()) {
                celsius = c.getInt(0);
                if (celsius == 1) {
                    celsius = 1;
                } else {
                    celsius = 0;
                }
                c.close();
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Placed widgets read every setting from their own row. If that row is missing, the
        // defaults set above stay in place.
        if (!customized) {

            try {
                c = resolver.query(appWidgetUri, settingsColumns, null, null, null);
                if (c != null && c.moveToFirst()) {

                    locationId = c.getInt(0);
                    clock24 = c.getInt(1);
                    shortClock = c.getInt(7);
                    onclickAction = c.getInt(2);
                    timeInteraction = c.getString(3);
                    dateInteraction = c.getString(4);
                    layout = c.getInt(5);
                    bg = c.getString(8);
                    backgroundAlpha = 100 - c.getInt(9);
                    clockType = c.getString(10);
                    clockAlpha = 100 - c.getInt(11);
                    clockNumbers = c.getString(12);
                    weatherIcons = c.getString(13);
                    batteryTheme = c.getString(14);
                    color = c.getString(15);
                    font = c.getString(16);
                    shadow = c.getInt(18) == 1;
                    clockAnimation = c.getInt(20);
                    dateFormat = helper.getDateFormat(c.getInt(19));
                    worldclock = c.getInt(17);

                    // widget_lock is passed to each setClickIntent call below.
                    if (c.getInt(22) == 1) {
                        lock = true;
                    }

                    c.close();

                }

            } catch (Exception ignored) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        Typeface typeFont = helper.loadThemeTypeface(context, font);

        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        if (!customized) {
            helper.setClickIntent(context, "", R.id.WidgetBackground, views, true, appWidgetUri, lock);
        }

        views.setImageViewUri(R.id.WidgetBackground, helper.getThemeImageUri(context, "widget_bg", bg, "bkg/", true));
        views.setInt(R.id.WidgetBackground, "setAlpha", (int) (255 * ((float) backgroundAlpha / 100)));

        // Every weather theme needs a location row. A missing row or a failed query ends the whole
        // build with WidgetException, which buildViews turns into the removed-location layout.
        if (theme == 3 || theme == 4 || theme == 5 || theme == 6 || theme == 7 || theme == 8 || theme == 9) {
            try {
                Uri cityUri = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationId);
                c = resolver.query(cityUri, locationColumns, null, null, null);
                if (c != null && c.moveToFirst()) {
                    timeZone = c.getString(0);
                    city = c.getString(1);
                    // Location id 0 never gets the world-clock shift, even if the setting is on.
                    if (locationId == 0) {
                        worldclock = 0;
                    }
                    c.close();
                } else {
                    throw new WidgetException("Location removed");
                }
            } catch (Exception ignore) {
                throw new WidgetException("Location removed");
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            int todayIcon = 0;
            String summary = "---";

            int day1icon = 0, day2icon = 0, day3icon = 0, day4icon = 0;
            String day1 = "---", day2 = "---", day3 = "---", day4 = "---";

            boolean day = true;

            try {
                // The forecast lookup runs in GMT. At 14:xx GMT, the ABS(hour - 14) ordering puts
                // a row for hour 13 or 15 ahead of a row for hour 10, so the closest hour is
                // first.
                Calendar clock = Calendar.getInstance();
                clock.setTimeZone(TimeZone.getTimeZone("GMT"));

                String date = ForecastLoader.dateFormat.format(clock.getTime());
                String[] selectionArgs = {date};
                Uri forecastsUri = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId);
                String orderBy = "ABS(hour - " + String.valueOf(clock.get(Calendar.HOUR_OF_DAY)) + ")";
                c = resolver.query(forecastsUri, currentWeatherColumns, "day=?", selectionArgs, orderBy);
                if (c != null && c.moveToFirst()) {
                    wtemp = c.getInt(0);
                    if (celsius == 1) {
                        wtemp = helper.fahrenheitToCelsius(wtemp);
                    }
                    todayIcon = c.getInt(1);
                    // The condition code indexes a string array. A code outside that array throws,
                    // and the catch below then leaves the remaining weather values at their
                    // defaults.
                    summary = context.getResources().getStringArray(R.array.weather_conditions)[todayIcon];
                    c.close();
                } else {
                    // nothing left for today, take the first hour of tomorrow
                    clock.add(Calendar.DAY_OF_YEAR, 1);
                    date = ForecastLoader.dateFormat.format(clock.getTime());
                    selectionArgs = new String[]{date};
                    forecastsUri = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId);
                    // Ordering by distance from hour 0 puts tomorrow's earliest hour first. The
                    // date now names tomorrow, so the high/low lookup below also matches
                    // tomorrow's row.
                    orderBy = "ABS(hour - " + String.valueOf(0) + ")";
                    if (c != null) {
                        c.close();
                    }
                    c = resolver.query(forecastsUri, currentWeatherColumns, "day=?", selectionArgs, orderBy);
                    if (c != null && c.moveToFirst()) {
                        wtemp = c.getInt(0);
                        if (celsius == 1) {
                            wtemp = helper.fahrenheitToCelsius(wtemp);
                        }
                        todayIcon = c.getInt(1);
                        summary = context.getResources().getStringArray(R.array.weather_conditions)[todayIcon];
                        c.close();
                    }
                }

                if (c != null) {
                    c.close();
                }
                // Long-term rows are read in the order the provider returns them. The loop below
                // assumes that order ends up at the row for the chosen date.
                c = resolver.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId), forecastColumns, null, null, null);
                if (c != null && c.moveToFirst()) {

                    // If no row matches, moving past the last row makes getString throw. The catch
                    // then keeps high and low at 999, shown as "---".
                    while (!c.getString(0).contentEquals(date)) {
                        c.moveToNext();
                    }

                    whigh = c.getInt(1);
                    if (celsius == 1) {
                        whigh = helper.fahrenheitToCelsius(whigh);
                    }
                    wlow = c.getInt(2);
                    if (celsius == 1) {
                        wlow = helper.fahrenheitToCelsius(wlow);
                    }

                    String sunrise = c.getString(3), sunset = c.getString(4);
                    if (sunrise != null && sunset != null) {
                        // Only the hour parts are compared. For example, "06:12" and "19:45" give
                        // 6 and 19, and the check then runs in the location's time zone to pick
                        // day or night icons.
                        day = helper.isHourInRangeInZone(Integer.parseInt(sunrise.split(":")[0]), Integer.parseInt(sunset.split(":")[0]), timeZone);
                    }

                    // The four rows after the matched date are taken as the next four days, in
                    // order. Their labels come from moving the GMT calendar forward, so at 23:00
                    // GMT on a Monday the first label reads Tuesday's short name in the default
                    // locale.
                    if (theme == 9) {

                        c.moveToNext();
                        day1icon = c.getInt(5);
                        clock.add(Calendar.DAY_OF_YEAR, 1);
                        day1 = clock.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

                        c.moveToNext();
                        day2icon = c.getInt(5);
                        clock.add(Calendar.DAY_OF_YEAR, 1);
                        day2 = clock.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

                        c.moveToNext();
                        day3icon = c.getInt(5);
                        clock.add(Calendar.DAY_OF_YEAR, 1);
                        day3 = clock.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

                        c.moveToNext();
                        day4icon = c.getInt(5);
                        clock.add(Calendar.DAY_OF_YEAR, 1);
                        day4 = clock.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            try {
                if (lockscreen == 0) {
                    // Keyguard widgets get decoded bitmaps. Home-screen widgets get image URIs.
                    views.setImageViewUri(R.id.CurrentWeatherImage, helper.getWeatherIconUri(context, todayIcon, weatherIcons, day));
                } else {
                    views.setImageViewBitmap(R.id.CurrentWeatherImage, helper.getWeatherIconBitmap(context, todayIcon, weatherIcons, day));
                }

                // Theme 6 shows no city. Of the city themes, only 4 and 5 leave out the condition
                // text.
                if (theme == 3 || theme == 4 || theme == 5 || theme == 7 || theme == 8 || theme == 9) {
                    views.setImageViewBitmap(R.id.CityName, helper.renderText(context, city, color, helper.smallTextSize, typeFont, true, shadow));
                    if (theme == 3 || theme == 7 || theme == 8 || theme == 9) {
                        views.setImageViewBitmap(R.id.WeatherCondition, helper.renderText(context, summary, color, helper.smallTextSize, typeFont, false, shadow));
                    }
                }
                String currentTempTxt = "---";
                if (wtemp != 999) {
                    // For example, 21 becomes "21°". The unit was already converted above when
                    // Celsius is set.
                    currentTempTxt = Integer.valueOf(wtemp).toString() + "\u00B0";
                }
                if (theme == 6) {
                    views.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTempTxt, color, helper.mediumTextSize, typeFont, false, shadow));
                } else {
                    views.setImageViewBitmap(R.id.CurrentTemperature, helper.renderText(context, currentTempTxt, color, helper.largeTextSize, typeFont, false, shadow));
                }
                // High and low are shown only for themes 4, 5, 7 and 9. Both use the same 999
                // placeholder rule as the current temperature.
                if (theme == 4 || theme == 5 || theme == 7 || theme == 9) {
                    currentTempTxt = "---";
                    if (whigh != 999) {
                        currentTempTxt = Integer.valueOf(whigh).toString() + "\u00B0";
                    }
                    views.setImageViewBitmap(R.id.CurrentTempHigh, helper.renderText(context, currentTempTxt, color, helper.smallTextSize, typeFont, false, shadow));
                    currentTempTxt = "---";
                    if (wlow != 999) {
                        currentTempTxt = Integer.valueOf(wlow).toString() + "\u00B0";
                    }
                    views.setImageViewBitmap(R.id.CurrentTempLow, helper.renderText(context, currentTempTxt, color, helper.smallTextSize, typeFont, false, shadow));
                    views.setInt(R.id.A1, "setColorFilter", Color.parseColor(color));
                    views.setInt(R.id.A2, "setColorFilter", Color.parseColor(color));
                }

                Intent weatherIntent = new Intent(context, ActivityWeather.class);
                weatherIntent.putExtra("LOCATION", locationId);
                // Using the location id as the request code keeps each location's PendingIntent
                // separate. Extras are not part of Intent equality, so with one shared code
                // FLAG_UPDATE_CURRENT would overwrite the LOCATION extra of other widgets.
                PendingIntent weatherClickIntent = PendingIntent.getActivity(context, locationId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (!customized) {
                    views.setOnClickPendingIntent(R.id.CurrentWeatherInfo, weatherClickIntent);
                    if (theme == 3 || theme == 5 || theme == 7) {
                        views.setOnClickPendingIntent(R.id.CurrentWeatherInfo2, weatherClickIntent);
                    }
                }

                // Theme 9 draws four day icons and labels. A day missing from the long-term data
                // keeps icon 0 and the label "---".
                if (theme == 9) {
                    if (lockscreen == 0) {
                        views.setImageViewUri(R.id.WeatherIcon1, helper.getWeatherIconUri(context, day1icon, weatherIcons, day));
                    } else {
                        views.setImageViewBitmap(R.id.WeatherIcon1, helper.getWeatherIconBitmap(context, day1icon, weatherIcons, day));
                    }
                    views.setImageViewBitmap(R.id.WeatherDayShort1, helper.renderText(context, day1, color, helper.smallTextSize, typeFont, false, shadow));
                    if (lockscreen == 0) {
                        views.setImageViewUri(R.id.WeatherIcon2, helper.getWeatherIconUri(context, day2icon, weatherIcons, day));
                    } else {
                        views.setImageViewBitmap(R.id.WeatherIcon2, helper.getWeatherIconBitmap(context, day2icon, weatherIcons, day));
                    }
                    views.setImageViewBitmap(R.id.WeatherDayShort2, helper.renderText(context, day2, color, helper.smallTextSize, typeFont, false, shadow));
                    if (lockscreen == 0) {
                        views.setImageViewUri(R.id.WeatherIcon3, helper.getWeatherIconUri(context, day3icon, weatherIcons, day));
                    } else {
                        views.setImageViewBitmap(R.id.WeatherIcon3, helper.getWeatherIconBitmap(context, day3icon, weatherIcons, day));
                    }
                    views.setImageViewBitmap(R.id.WeatherDayShort3, helper.renderText(context, day3, color, helper.smallTextSize, typeFont, false, shadow));
                    if (lockscreen == 0) {
                        views.setImageViewUri(R.id.WeatherIcon4, helper.getWeatherIconUri(context, day4icon, weatherIcons, day));
                    } else {
                        views.setImageViewBitmap(R.id.WeatherIcon4, helper.getWeatherIconBitmap(context, day4icon, weatherIcons, day));
                    }
                    views.setImageViewBitmap(R.id.WeatherDayShort4, helper.renderText(context, day4, color, helper.smallTextSize, typeFont, false, shadow));

                    if (!customized) {
                        views.setOnClickPendingIntent(R.id.LongtermForecast, weatherClickIntent);
                    }
                }

            } catch (Exception ignored) {
            }
        }

        // The world clock shifts device time by the difference between the two zone offsets at
        // this instant. With the location at UTC+1 and the device at UTC−5, it adds 21,600,000 ms,
        // which is six hours, and daylight saving is taken into account on both sides.
        Calendar clock = Calendar.getInstance();
        if (worldclock == 1 && timeZone != null) {
            try {
                clock.add(Calendar.MILLISECOND, TimeZone.getTimeZone(timeZone).getOffset(clock.getTimeInMillis()) - TimeZone.getDefault().getOffset(clock.getTimeInMillis()));
            } catch (Exception ignored) {
            }
        }

        // Theme 9 has no clock. The date and battery blocks below also skip it, so it shows only
        // weather.
        if (theme != 9) {
            views.setImageViewUri(R.id.ClockBackground, helper.getThemeImageUri(context, "widget_clock_bg", clockType, "cbg/", true));
            views.setInt(R.id.ClockBackground, "setAlpha", (int) (255 * ((float) clockAlpha / 100)));

            int min = clock.get(Calendar.MINUTE);
            int hr;
            if (clock24 == 1) {
                hr = clock.get(Calendar.HOUR_OF_DAY);
                views.setViewVisibility(R.id.AMPMLabel, View.GONE);
            } else {
                // Calendar.HOUR runs 0–11, so midnight and noon both show as 12 on the 12-hour
                // clock.
                hr = clock.get(Calendar.HOUR);
                if (hr == 0) {
                    hr = 12;
                }
                if (clock.get(Calendar.AM_PM) == 0) {
                    views.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_am", clockNumbers, "nmb/", false));
                } else {
                    views.setImageViewUri(R.id.AMPMLabel, helper.getThemeImageUri(context, "number_pm", clockNumbers, "nmb/", false));
                }
                views.setViewVisibility(R.id.AMPMLabel, View.VISIBLE);
            }
            if (lockscreen == 0) {
                views.setImageViewUri(R.id.Separator, helper.getThemeImageUri(context, "number_space", clockNumbers, "nmb/", false));
            } else {
                views.setImageViewBitmap(R.id.Separator, helper.getDrawableBitmap(context, "number_space"));
            }
            // each digit animates from the previous value only when it has just changed
            int num = min % 10;
            // The minute's last digit changes every minute, so it animates whenever animation is
            // on. Going from 9 to 0 wraps prev_num from -1 to 9.
            int prev_num = num - 1;
            String res_num = "number_".concat(Integer.toString(num));
            RemoteViews m2;
            if (lockscreen == 0 && clockAnimation > 0) {
                m2 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                m2.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
                if (prev_num == -1) {
                    prev_num = 9;
                }
                m2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(prev_num), clockNumbers, "nmb/", false));
            } else {
                m2 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                m2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
            }
            views.removeAllViews(R.id.Minute2);
            views.addView(R.id.Minute2, m2);

            num = min / 10;
            prev_num = num - 1;
            res_num = "number_".concat(Integer.toString(num));
            RemoteViews m1;
            // The tens of minutes change only when the last digit becomes 0. At :00 the previous
            // value wraps to 5, from :59.
            if (lockscreen == 0 && clockAnimation > 0 && min % 10 == 0) {
                m1 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                m1.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
                if (prev_num == -1) {
                    prev_num = 5;
                }
                m1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(prev_num), clockNumbers, "nmb/", false));
            } else {
                m1 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                m1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
            }
            views.removeAllViews(R.id.Minute1);
            views.addView(R.id.Minute1, m1);

            num = hr % 10;
            prev_num = num - 1;
            res_num = "number_".concat(Integer.toString(num));
            RemoteViews h2;
            // The hour's last digit changes only at :00. In 24-hour mode, 0 follows 23, so prev is
            // 3. In 12-hour mode, 1 follows 12, so prev is 2. Otherwise it is (hr−1)%10, so 10
            // animates from 9.
            if (lockscreen == 0 && clockAnimation > 0 && min % 10 == 0 && min / 10 == 0) {
                h2 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                h2.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
                if (clock24 == 1) {
                    if (hr == 0) {
                        prev_num = 3;
                    } else {
                        prev_num = (hr - 1) % 10;
                    }
                } else {
                    if (hr == 1) {
                        prev_num = 2;
                    } else {
                        prev_num = (hr - 1) % 10;
                    }
                }
                h2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(prev_num), clockNumbers, "nmb/", false));
            } else {
                h2 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                h2.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
            }
            views.removeAllViews(R.id.Hour2);
            views.addView(R.id.Hour2, h2);

            // With short clock on, hours below 10 hide the first digit. For example, 9:05 shows as
            // one hour digit, not "09".
            if (shortClock == 1 && hr / 10 == 0) {
                views.setViewVisibility(R.id.Hour1, View.GONE);
            } else {
                views.setViewVisibility(R.id.Hour1, View.VISIBLE);
                num = hr / 10;
                prev_num = num - 1;
                res_num = "number_".concat(Integer.toString(num));
                RemoteViews h1;
                boolean firstDigitChanges;
                // In 24-hour mode, the first digit changes at 0, 10 and 20. In 12-hour mode, it
                // changes at 10 and at 1, which follows 12.
                if (clock24 == 1 && hr % 10 == 0) {
                    firstDigitChanges = true;
                } else {
                    if (hr % 10 == 0 || (clock24 != 1 && hr / 10 == 0 && hr % 10 == 1)) {
                        firstDigitChanges = true;
                    } else {
                        firstDigitChanges = false;
                    }
                }
                if (lockscreen == 0 && clockAnimation > 0 && min % 10 == 0 && min / 10 == 0 && firstDigitChanges) {
                    h1 = new RemoteViews(context.getPackageName(), helper.getClockAnimationLayout(clockAnimation));
                    h1.setImageViewUri(R.id.Element_2, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
                    // In 24-hour mode, hour 0 animates from 2, for 23. Otherwise (hr−1)/10
                    // applies, so 20 comes from 1. In 12-hour mode, 1 comes from the 1 of 12, and
                    // 10 with short clock had no first digit at 9, so only the new digit is shown.
                    if (clock24 == 1) {
                        if (hr == 0) {
                            prev_num = 2;
                        } else {
                            prev_num = (hr - 1) / 10;
                        }
                    } else {
                        if (hr == 1) {
                            prev_num = 1;
                        } else {
                            prev_num = (hr - 1) / 10;
                        }

                        if (hr == 10 && shortClock == 1) {
                            prev_num = -1;
                        }
                    }
                    if (prev_num != -1) {
                        h1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, "number_" + Integer.toString(prev_num), clockNumbers, "nmb/", false));
                    } else {
                        h1.setViewVisibility(R.id.Element_1, View.GONE);
                    }
                } else {
                    h1 = new RemoteViews(context.getPackageName(), R.layout.widget_clock_element_none);
                    h1.setImageViewUri(R.id.Element_1, helper.getThemeImageUri(context, res_num, clockNumbers, "nmb/", false));
                }
                views.removeAllViews(R.id.Hour1);
                views.addView(R.id.Hour1, h1);


            }

            if (!customized) {
                if (onclickAction == 3 || onclickAction == 1) {
                    helper.setClickIntent(context, timeInteraction, R.id.TimeElement, views, false, null, lock);
                } else {
                    helper.setClickIntent(context, timeInteraction, R.id.TimeElement, views, true, appWidgetUri, lock);
                }
            }
        }

        // The date uses the clock built above, so the world-clock shift also moves the day. Theme
        // 3 splits it into day of month, weekday and short month. The other date themes format one
        // string with the stored pattern.
        if (theme == 1 || theme == 2 || theme == 3 || theme == 4 || theme == 5 || theme == 6) {
            if (theme == 3) {
                views.setImageViewBitmap(R.id.DateNumber, helper.renderText(context, String.format(Locale.getDefault(), "%1$td", clock), color, helper.smallTextSize, typeFont, false, shadow));
                views.setImageViewBitmap(R.id.DateDay, helper.renderText(context, String.format(Locale.getDefault(), "%1$tA", clock), color, helper.smallTextSize, typeFont, true, shadow));
                views.setImageViewBitmap(R.id.DateMonth, helper.renderText(context, String.format(Locale.getDefault(), "%1$tb", clock), color, helper.smallTextSize, typeFont, false, shadow));
            } else {
                views.setImageViewBitmap(R.id.Date, helper.renderText(context, new SimpleDateFormat(dateFormat, Locale.getDefault()).format(clock.getTime()), color, helper.mediumTextSize, typeFont, false, shadow));
            }

            if (!customized) {
                if (onclickAction == 3 || onclickAction == 2) {
                    helper.setClickIntent(context, dateInteraction, R.id.DateStamp, views, false, null, lock);
                } else {
                    helper.setClickIntent(context, dateInteraction, R.id.DateStamp, views, true, appWidgetUri, lock);
                }
            }
        }

        // Battery appears in themes 2, 6 and 8. Theme 8 has no date, so it gets the large text
        // size and the others get the medium size.
        if (theme == 2 || theme == 6 || theme == 8) {

            if (lockscreen == 0) {
                if (theme == 8) {
                    helper.setBatteryTextAndIconUri(context, views, batteryTheme, true, typeFont, color, helper.largeTextSize, shadow);
                } else {
                    helper.setBatteryTextAndIconUri(context, views, batteryTheme, true, typeFont, color, helper.mediumTextSize, shadow);
                }
            } else {
                if (theme == 8) {
                    helper.setBatteryViews(context, views, true, typeFont, color, helper.largeTextSize, shadow);
                } else {
                    helper.setBatteryViews(context, views, true, typeFont, color, helper.mediumTextSize, shadow);
                }
            }

            if (!customized) {
                // Tapping the battery opens the system's power-usage summary screen.
                Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                PendingIntent batteryInfo = PendingIntent.getActivity(context, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.BatteryWrapper, batteryInfo);
            }
        }

        return views;
    }

}
