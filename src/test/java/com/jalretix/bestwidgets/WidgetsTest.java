/*
 * Robolectric tests for the app's home and lock-screen widgets, checked through the views that the
 * shadow AppWidgetManager keeps for each id. The set-up stores one location, a settings row and
 * six days of forecasts. place() then stores a widget row, binds its id to a provider, broadcasts
 * APPWIDGET_UPDATE and makes the app draw it, and later redraws go through
 * TimeReceiver.updateAllWidgets after stored rows change. Drawn output is read back two ways: the
 * URI an ImageView was given, read by reflection, or a bitmap compared pixel for pixel with text
 * rendered by WidgetHelper. TimeReceiver.lastMinute is static state that tests set before a tick
 * to choose whether the receiver redraws.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.widgets.Widget2x1;
import com.jalretix.bestwidgets.widgets.Widget4x1;
import com.jalretix.bestwidgets.widgets.Widget4x2;
import com.jalretix.bestwidgets.widgets.Widget4x4;
import com.jalretix.bestwidgets.widgets.Widget5x1;
import com.jalretix.bestwidgets.widgets.Widget5x2;
import com.jalretix.bestwidgets.widgets.Widget6x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/** Widgets (jobs 3 and 4): drawn from their stored rows, the minute tick, taps, and the drawing rules. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Shadow of the application's own AlarmManager, so tests can list and fire scheduled alarms
     * instead of waiting for them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    /**
     * Row id of the stored location; every forecast and widget row written here refers to it.
     */
    private int locationId;

    @Before
    public void storeLocationAndForecast() {
        // Like a launcher that inflates each update anew
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        ContentValues city = new ContentValues();
        city.put("city", "Oslo");
        city.put("country", "NO");
        city.put("lat", 59.91);
        city.put("lon", 10.75);
        city.put("time_zone", "Europe/Oslo");
        // The provider returns the new row's URI, and its last path segment is the row id.
        locationId = Integer.parseInt(resolver.insert(LocationsContract.CONTENT_URI, city).getLastPathSegment());
        // Starts every test with index 0 for all three units; tests that need other units call
        // settings() again before placing widgets.
        settings(0, 0, 0);
        Calendar day = Calendar.getInstance();
        // Six daily rows from today onward, but 24 hourly rows only for the first two days (d 0
        // and 1), because the inner loop's condition also checks d < 2.
        for (int d = 0; d < 6; d++) {
            // Day keys are formatted with the app's own ForecastLoader.dateFormat, so they use the
            // same pattern as that class.
            String date = ForecastLoader.dateFormat.format(day.getTime());
            for (int hour = 0; hour < 24 && d < 2; hour++) {
                ContentValues f = new ContentValues();
                f.put("loc_id", locationId);
                f.put("day", date);
                f.put("hour", hour);
                // Stored value 50: with temp_unit 0 it is expected as "50°", and with temp_unit 1
                // as "10°", since (50 − 32) × 5 / 9 = 10.
                f.put("temp", 50);
                f.put("wind", "10 mph NW");
                f.put("humidity", "80%");
                // With pressure_unit 2 this is expected as "15 psi": 1013 × 0.0145 ≈ 14.7, rounded
                // to 15.
                f.put("pressure", 1013);
                f.put("precipitation", 0f);
                f.put("conditions_code", 9);
                resolver.insert(ForecastsContract.CONTENT_URI, f);
            }
            ContentValues l = new ContentValues();
            l.put("loc_id", locationId);
            l.put("date", date);
            l.put("tempHigh", 59);
            l.put("tempLow", 41);
            l.put("conditions_code", 9);
            // Sunrise and sunset span all but the last minute of the day, so any time the tests
            // run falls between them.
            l.put("sunrise", "00:00");
            l.put("sunset", "23:59");
            resolver.insert(LongTermForecastsContract.CONTENT_URI, l);
            // Calendar carries the day over month and year ends.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private void settings(int tempUnit, int windUnit, int pressureUnit) {
        ContentValues v = new ContentValues();
        v.put("temp_unit", tempUnit);
        v.put("wind_unit", windUnit);
        v.put("pressure_unit", pressureUnit);
        // Writes to the settings row at id 0 with an update, not an insert.
        resolver.update(ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0), v, null, null);
    }

    /** A widget row as the set-up screen stores it. */
    private ContentValues row(int id, int layout, String features) {
        ContentValues v = new ContentValues();
        // The id is chosen by the caller and becomes the app widget id that place() binds, so the
        // row and the bound widget share it.
        v.put("_id", id);
        v.put("loc_id", locationId);
        v.put("layout", layout);
        v.put("features", features);
        v.put("keyguard", 0);
        v.put("world_clock", 0);
        // Defaults to the 24-hour clock; the world clock test switches to 0 to check the 12-hour
        // form.
        v.put("clock24", 1);
        v.put("shortclock", 0);
        v.put("date_format", 0);
        v.put("interactions", 0);
        v.put("clock_interaction", "");
        v.put("date_interaction", "");
        v.put("background", "");
        v.put("background_transparency", 0);
        v.put("clock_animation", 0);
        v.put("clock", "");
        v.put("clock_transparency", 0);
        v.put("clock_numbers", "");
        v.put("weather_icons", "");
        v.put("battery", "");
        // Same colour that text() renders with, so expected text bitmaps can match the drawn ones
        // exactly.
        v.put("color", "#303030");
        v.put("font", "");
        v.put("shadow", 0);
        // Unlocked by default, so the background tap opens the set-up screen until a test sets 1.
        v.put("widget_lock", 0);
        return v;
    }

    private static void idle() {
        // Broadcasts, fired alarms and work the receivers post run only when the main looper is
        // drained, so each step that sends one calls this before checking results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host binds the id to the provider and sends it APPWIDGET_UPDATE; the process's first minute alarm then
     * draws it (a widget without clock, date or battery is drawn by the weather update's redraw instead).
     */
    private View place(Class<? extends AppWidgetProvider> provider, ContentValues row) {
        // The row is stored before the id is bound and the update is sent, so the provider can
        // find it when handling the update.
        resolver.insert(AppWidgetsContract.CONTENT_URI, row);
        int id = row.getAsInteger("_id");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Only the provider field is set, which is what the shadow needs to treat the id as bound
        // to that component; remove() undoes this.
        shadowOf(widgets).addBoundWidget(id, info);
        // An explicit component means only that provider receives the update.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        // No real minute is -1 (minutes run 0 to 59), so the next tick sees a changed minute and
        // redraws.
        TimeReceiver.lastMinute = -1;
        // If the update armed the minute alarm, firing it draws the widget; otherwise the app is
        // asked to redraw directly.
        if (minuteAlarm() != null)
            tick();
        else
            TimeReceiver.updateAllWidgets(app);
        // Returns the view from the latest update for the id; because the shadow inflates anew on
        // every update, tests can tell whether a redraw happened by comparing instances.
        return shadowOf(widgets).getViewFor(id);
    }

    private ShadowAlarmManager.ScheduledAlarm minuteAlarm() {
        // Alarms set with a listener instead of a PendingIntent have no operation and are skipped;
        // the first alarm whose intent action is TIME_ALARM is returned, or null when none is
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.operation != null && "TIME_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        return null;
    }

    private void tick() {
        ShadowAlarmManager.ScheduledAlarm alarm = minuteAlarm();
        assertNotNull("minute alarm armed", alarm);
        // Sends the alarm's pending intent; idle() then delivers it to the receiver.
        alarms.fireAlarm(alarm);
        idle();
    }

    private static String image(View root, int id) {
        // Reads ImageView's private mUri field; tests compare its last segment with a drawable
        // name or with a drawable id written as text.
        Uri uri = ReflectionHelpers.getField(root.findViewById(id), "mUri");
        // Null when the view holds no URI.
        return uri == null ? null : uri.getLastPathSegment();
    }

    /** The digit image shown in a clock slot (Hour1/2, Minute1/2). */
    private static String digit(View root, int slot) {
        ViewGroup group = root.findViewById(slot);
        // A clock slot must hold exactly one child; the digit image is that child's Element_1.
        assertEquals(1, group.getChildCount());
        return image(group.getChildAt(0), R.id.Element_1);
    }

    private static Bitmap bitmap(View root, int id) {
        ImageView view = root.findViewById(id);
        // Null when no drawable is set; a drawable that is not a BitmapDrawable makes the cast
        // throw.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap text(String text, int size) {
        WidgetHelper helper = new WidgetHelper();
        // Renders with the typeface for an empty theme font, which row() also stores, so sameAs()
        // compares against what a default widget draws.
        return helper.renderText(app, text, "#303030", size, helper.loadThemeTypeface(app, ""), false, false);
    }

    /**
     * Each provider size with clock, date and weather must draw a clock, a date bitmap and the
     * stored conditions icon.
     */
    @Test
    public void eachSizePlacedDrawsClockDateAndWeatherFromItsRow() {
        // Each entry holds the provider class, its layout and the features string stored with it.
        Object[][] sizes = {
                {Widget2x1.class, R.layout.widget2x1cdw, "cdw"}, {Widget4x1.class, R.layout.widget4x1cdw1, "cdw1"},
                {Widget4x2.class, R.layout.widget4x2cdw2, "cdw2"}, {Widget4x4.class, R.layout.widget4x4cdw2, "cdw2"},
                {Widget5x1.class, R.layout.widget5x1cdw1, "cdw1"}, {Widget5x2.class, R.layout.widget5x2cdw2, "cdw2"},
                {Widget6x2.class, R.layout.widget6x2cdw1, "cdw1"}};
        // Pre-incremented below, so the seven widgets get ids 11 to 17.
        int id = 10;
        for (Object[] size : sizes) {
            @SuppressWarnings("unchecked")
            View view = place((Class<? extends AppWidgetProvider>) size[0], row(++id, (Integer) size[1], (String) size[2]));
            String name = ((Class<?>) size[0]).getSimpleName();
            assertNotNull(name + " drawn", view.findViewById(R.id.TimeElement));
            Calendar now = Calendar.getInstance();
            // Minute2 holds the minute's ones digit and Hour1 the hour's tens digit: at 14:37,
            // number_7 and number_1 (24-hour, since row() stores clock24 = 1).
            assertEquals(name, "number_" + now.get(Calendar.MINUTE) % 10, digit(view, R.id.Minute2));
            assertEquals(name, "number_" + now.get(Calendar.HOUR_OF_DAY) / 10, digit(view, R.id.Hour1));
            assertNotNull(name + " date", bitmap(view, R.id.Date));
            // The icon's URI ends in the drawable id, so the id is compared as a decimal string.
            assertEquals(name + " weather icon", String.valueOf(R.drawable.weather_clear), image(view, R.id.CurrentWeatherImage));
        }
    }

    /**
     * Checks the minute alarm's timing, that it redraws only when the minute has changed, and that
     * it stops once no widget is left.
     */
    @Test
    public void minuteAlarmRedrawsWhenTheMinuteChangedAndStopsWithTheLastWidget() {
        place(Widget4x1.class, row(21, R.layout.widget4x1cd1, "cd1"));
        place(Widget2x1.class, row(22, R.layout.widget2x1c, "c"));
        View first = shadowOf(widgets).getViewFor(21);
        ShadowAlarmManager.ScheduledAlarm alarm = minuteAlarm();
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        // The alarm is due exactly at the start of the next minute: at 12:00:45.300 it is set for
        // 12:01:00.000, 14 700 ms away.
        assertTrue(alarm.triggerAtTime % 60000 == 0 && wait > 0 && wait <= 60000);

        // Same minute: nothing redrawn, the alarm is armed again
        tick();
        // The same view instance means no update reached widget 21 on this tick.
        assertSame(first, shadowOf(widgets).getViewFor(21));
        assertNotNull(minuteAlarm());
        // The minute moved on since the last drawing: every widget is redrawn
        TimeReceiver.lastMinute = (Calendar.getInstance().get(Calendar.MINUTE) + 59) % 60;
        tick();
        View redrawn = shadowOf(widgets).getViewFor(21);
        assertNotSame(first, redrawn);
        assertEquals("number_" + Calendar.getInstance().get(Calendar.MINUTE) % 10, digit(redrawn, R.id.Minute2));

        // The host removes the 2x1, then the 4x1: the tick goes on while any widget is left
        remove(22, Widget2x1.class);
        // Widget 21 remains, so the alarm must stay armed.
        assertNotNull(minuteAlarm());
        remove(21, Widget4x1.class);
        assertNull(minuteAlarm());
        // Removing the widget must also delete its stored row.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, 21), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * For each provider, one onUpdate with a clock widget followed by a weather-only widget must
     * still leave the minute alarm armed.
     */
    @Test
    public void oneUpdateOfSeveralWidgetsArmsTheMinuteAlarmWhenAnyShowsTheClock() {
        // Each entry holds a provider instance, the features of the clock widget and the features
        // of the weather-only widget.
        Object[][] sizes = {{new Widget2x1(), "cd", "w"}, {new Widget4x1(), "cd1", "w1"}, {new Widget4x2(), "cd", "w"},
                {new Widget4x4(), "cd", "w"}, {new Widget5x1(), "cd1", "w1"}, {new Widget5x2(), "cd", "w"},
                {new Widget6x2(), "cdw1", "w1"}};
        int id = 80;
        for (Object[] size : sizes) {
            // A clock widget, then a weather-only one, in the same update
            resolver.insert(AppWidgetsContract.CONTENT_URI, row(++id, 0, (String) size[1]));
            resolver.insert(AppWidgetsContract.CONTENT_URI, row(++id, 0, (String) size[2]));
            ((AppWidgetProvider) size[0]).onUpdate(app, widgets, new int[]{id - 1, id});
            // The weather-only id comes last in the array, so this checks that one clock widget in
            // the update is enough.
            assertNotNull(size[0].getClass().getSimpleName(), minuteAlarm());
            // AlarmManager.cancel removes alarms with a matching PendingIntent, so the next
            // provider starts with no minute alarm armed.
            app.getSystemService(AlarmManager.class).cancel(TimeReceiver.getAlarmIntent(app));
        }
    }

    private void remove(int id, Class<?> provider) {
        // Unbinds the id in the shadow by editing its private widgetInfos map through reflection.
        Map<Integer, ?> bound = ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos");
        bound.remove(id);
        ComponentName component = new ComponentName(app, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // DISABLED goes to the provider, as hosts send when its last instance is removed; each
        // call here removes the only id bound to that provider.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(component));
        idle();
    }

    private Intent tap(View root, int id) {
        // performClick returns true only when a click listener was set, so a view without a tap
        // action fails here.
        assertTrue(root.findViewById(id).performClick());
        idle();
        // The next activity the application was asked to start, or null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each tap target of a 4x2 with clock, date, weather and battery must start its own screen,
     * and the widget lock must remove the background's tap.
     */
    @Test
    public void tapsOpenWeatherTheChosenAppPowerUsageAndSetUp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.clock");
        ResolveInfo clockApp = new ResolveInfo();
        clockApp.activityInfo = new ActivityInfo();
        clockApp.activityInfo.packageName = "com.example.clock";
        clockApp.activityInfo.name = "com.example.clock.Main";
        // Registers a launcher activity for the package, so the package manager can resolve the
        // launch intent the app builds from clock_interaction.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, clockApp);
        ContentValues row = row(31, R.layout.widget4x2cdwb, "cdwb");
        // interactions 1 together with clock_interaction naming that package; the clock tap below
        // must start that package.
        row.put("interactions", 1);
        row.put("clock_interaction", "com.example.clock");
        View view = place(Widget4x2.class, row);

        Intent weather = tap(view, R.id.CurrentWeatherInfo);
        assertEquals(ActivityWeather.class.getName(), weather.getComponent().getClassName());
        // The weather screen must receive the location id as its LOCATION extra.
        assertEquals(locationId, weather.getIntExtra("LOCATION", -1));
        assertEquals("com.example.clock", tap(view, R.id.TimeElement).getComponent().getPackageName());
        Intent date = tap(view, R.id.DateStamp);
        assertEquals(ActivityConfig.class.getName(), date.getComponent().getClassName());
        // The date tap opens the set-up screen with this widget's row URI as its data.
        assertEquals(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, 31), date.getData());
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, tap(view, R.id.BatteryWrapper).getAction());
        assertEquals(ActivityConfig.class.getName(), tap(view, R.id.WidgetBackground).getComponent().getClassName());

        // Widget lock: the background no longer opens the set-up
        ContentValues lock = new ContentValues();
        lock.put("widget_lock", 1);
        resolver.update(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, 31), lock, null, null);
        // Redraws so the stored lock takes effect in a fresh view.
        TimeReceiver.updateAllWidgets(app);
        assertFalse(shadowOf(widgets).getViewFor(31).findViewById(R.id.WidgetBackground).hasOnClickListeners());
    }

    @Test
    public void missingForecastShowsDashesInCelsiusAndStoredFahrenheitIsConverted() {
        // temp_unit 1: the stored 50 must be drawn as "10°".
        settings(1, 0, 0);
        WidgetHelper helper = new WidgetHelper();
        // size, layout, features, gravity of high and low
        Object[][] sizes = {{Widget2x1.class, R.layout.widget2x1w, "w", helper.smallTextSize},
                {Widget4x1.class, R.layout.widget4x1w1, "w1", helper.smallTextSize},
                {Widget4x2.class, R.layout.widget4x2cdw2, "cdw2", helper.smallTextSize},
                {Widget4x4.class, R.layout.widget4x4cdw2, "cdw2", helper.mediumTextSize},
                {Widget5x1.class, R.layout.widget5x1w1, "w1", helper.smallTextSize},
                {Widget5x2.class, R.layout.widget5x2cdw2, "cdw2", helper.smallTextSize}};
        // Widgets get ids 41 to 46, in the order of the table, and the later loops look them up by
        // the same ids.
        for (int i = 0; i < sizes.length; i++) {
            @SuppressWarnings("unchecked")
            View view = place((Class<? extends AppWidgetProvider>) sizes[i][0], row(41 + i, (Integer) sizes[i][1], (String) sizes[i][2]));
            assertTrue(text("10\u00B0", helper.largeTextSize).sameAs(bitmap(view, R.id.CurrentTemperature)));
        }

        // Now 5° (41 °F), but no daily row: high and low are unknown, not the current temperature
        ContentValues five = new ContentValues();
        five.put("temp", 41);
        // The id appended here is the location id, not a forecast row id; the update sets temp 41
        // on that location's hourly rows.
        resolver.update(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId), five, null, null);
        // Deletes the location's daily rows, so no high or low is stored.
        resolver.delete(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, locationId), null, null);
        TimeReceiver.updateAllWidgets(app);
        for (int i = 0; i < sizes.length; i++) {
            View view = shadowOf(widgets).getViewFor(41 + i);
            // High and low are drawn in the text size from the table's fourth column: medium for
            // the 4x4, small for the others.
            assertTrue(sizes[i][0] + " high", text("---", (Integer) sizes[i][3]).sameAs(bitmap(view, R.id.CurrentTempHigh)));
            assertTrue(sizes[i][0] + " low", text("---", (Integer) sizes[i][3]).sameAs(bitmap(view, R.id.CurrentTempLow)));
        }

        // With the hourly rows deleted too, the current temperature must show dashes in the large
        // size.
        resolver.delete(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, locationId), null, null);
        TimeReceiver.updateAllWidgets(app);
        for (int i = 0; i < sizes.length; i++) {
            View view = shadowOf(widgets).getViewFor(41 + i);
            assertTrue(sizes[i][0] + "", text("---", helper.largeTextSize).sameAs(bitmap(view, R.id.CurrentTemperature)));
            assertFalse(text("537\u00B0", helper.largeTextSize).sameAs(bitmap(view, R.id.CurrentTemperature)));
        }
    }

    @Test
    public void worldClockShows24HourOr12HourWithItsLabel() {
        // A zone where it is now 15:xx
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        ContentValues zone = new ContentValues();
        zone.put("time_zone", "GMT+" + offset);
        resolver.update(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, locationId), zone, null, null);
        ContentValues row = row(51, R.layout.widget2x1cdw, "cdw");
        row.put("world_clock", 1);
        View view = place(Widget2x1.class, row);
        // 15 in 24-hour form: tens digit 1, ones digit 5, and no AM/PM label.
        assertEquals("number_1", digit(view, R.id.Hour1));
        assertEquals("number_5", digit(view, R.id.Hour2));
        assertEquals(View.GONE, view.findViewById(R.id.AMPMLabel).getVisibility());

        ContentValues twelve = new ContentValues();
        twelve.put("clock24", 0);
        twelve.put("shortclock", 1);
        // Switches the row to the 12-hour clock with shortclock set.
        resolver.update(ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, 51), twelve, null, null);
        TimeReceiver.updateAllWidgets(app);
        view = shadowOf(widgets).getViewFor(51);
        // 15:xx in 12-hour form is 3 pm: the tens slot is hidden, the ones slot shows 3 and the
        // label shows pm.
        assertEquals(View.GONE, view.findViewById(R.id.Hour1).getVisibility());
        assertEquals("number_3", digit(view, R.id.Hour2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.AMPMLabel).getVisibility());
        assertEquals("number_pm", image(view, R.id.AMPMLabel));
    }

    @Test
    public void detailsFollowTheWindAndPressureUnits() {
        // Temperature unit 0, wind unit 1, pressure unit 2.
        settings(0, 1, 2);
        WidgetHelper helper = new WidgetHelper();
        View view = place(Widget6x2.class, row(61, R.layout.widget6x2w2, "w2"));
        // 10 mph × 1.609 ≈ 16.1, drawn as 16 km/h, keeping the direction.
        assertTrue(text("16 km/h NW", helper.mediumTextSize).sameAs(bitmap(view, R.id.CurrentWind)));
        // In this layout the CurrentFeelsLike view carries the converted pressure: 1013 × 0.0145 ≈
        // 14.7, drawn as 15 psi.
        assertTrue(text("15 psi", helper.mediumTextSize).sameAs(bitmap(view, R.id.CurrentFeelsLike)));
        assertTrue(text("50\u00B0", helper.largeTextSize).sameAs(bitmap(view, R.id.CurrentTemperature)));
    }

    /** Robolectric's legacy graphics decode no image from a file descriptor, as ImageView's content URIs give: read it as a stream. */
    @Implements(ImageDecoder.class)
    public static class DecoderFromDescriptor extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and passes an empty storage array to the shadow's
            // stream variant; length and preferAnimation are not used.
            return nCreate(new FileInputStream(fd), new byte[0], source);
        }
    }

    /**
     * A weather icon from a stored theme must be drawn on both the lock screen and the home
     * screen.
     */
    @Test
    @Config(shadows = DecoderFromDescriptor.class)
    public void homeAndLockScreenWidgetsDrawTheThemesWeatherIcon() throws Exception {
        // the support FileProvider keeps the roots of the storage folder it saw first, and each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Theme folder under the external storage for the wth type and the theme name Mine;
        // mkdirs() returning true also checks that it did not exist before.
        File theme = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files/themes/wth/Mine");
        assertTrue(theme.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(theme, "weather_clear.png"))) {
            // A 5×7 image, so its size shows that the theme file was drawn, not a bundled
            // drawable.
            Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = row(71, R.layout.widget4x2w, "w");
        // Lock-screen widget; the drawn icon must be the theme's 5×7 image.
        row.put("keyguard", 1);
        row.put("weather_icons", "Mine");
        Bitmap icon = bitmap(place(Widget4x2.class, row), R.id.CurrentWeatherImage);
        assertEquals(5, icon.getWidth());
        assertEquals(7, icon.getHeight());

        // on the home screen the launcher reads the image through the app's FileProvider
        row = row(72, R.layout.widget4x2w, "w");
        row.put("weather_icons", "Mine");
        View view = place(Widget4x2.class, row);
        // On the home screen the icon must be given by a content URI, not a file path.
        assertEquals("content", ReflectionHelpers.<Uri>getField(view.findViewById(R.id.CurrentWeatherImage), "mUri").getScheme());
        // The decoder shadow lets the content URI be read back, and a height of 7 shows the theme
        // file was used.
        assertEquals(7, bitmap(view, R.id.CurrentWeatherImage).getHeight());
    }
}
