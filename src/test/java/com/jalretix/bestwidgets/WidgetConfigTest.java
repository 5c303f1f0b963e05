/*
 * Robolectric tests drive ActivityConfig, the widget set-up screen, and its tap-zone tutorial.
 * setUp runs AsyncTask background steps inline and binds a 4x2 widget with id 7. Each test opens
 * the screen either through the host's configure intent carrying that id, or through a data Uri
 * naming the widget's row in AppWidgetsContract. tap and open idle the main looper, so posted work
 * and dialogs are in place before a test asserts. widgetRow reads back the stored row by column
 * position. The tests cover a new set-up, loading and changing a stored row, the default layout
 * for a row without one, cancelling, and the tutorial's paging.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;
import com.jalretix.bestwidgets.widgets.Widget4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest {
    /**
     * Used both as the bound widget's id and as the _id of its row.
     */
    private static final int WIDGET_ID = 7;

    /**
     * JUnit builds a new instance for each test, so these are read afresh from the current test
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The content Uri of row 7, used to open a placed widget and to read its row back.
     */
    private final Uri widgetUri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, WIDGET_ID);
    /**
     * Both are set by open and used by tap and the assertions.
     */
    private ActivityController<ActivityConfig> controller;
    private ActivityConfig config;

    @Before
    public void setUp() {
        // the loading and saving tasks run their background step where they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the host has placed a 4x2 widget
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Widget4x2.class);
        info.minWidth = 250;
        info.minHeight = 110;
        // Registers the widget with the shadow manager, so the screen can read its provider and
        // size.
        shadowOf(manager).addBoundWidget(WIDGET_ID, info);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume before the test looks at it.
        controller = Robolectric.buildActivity(ActivityConfig.class, intent).setup();
        config = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        // The idle after the click runs posted work, so dialogs and text changes are visible to
        // the next line.
        config.findViewById(id).performClick();
        idle();
    }

    /**
     * Column order matters: tests read loc_id at 0 through widget_lock at 9. Callers close the
     * cursor with try-with-resources.
     */
    private Cursor widgetRow() {
        return resolver.query(widgetUri, new String[]{"loc_id", "features", "layout", "clock24", "interactions",
                "clock_interaction", "world_clock", "date_format", "color", "widget_lock"}, null, null, null);
    }

    private void tutorialSeen() {
        // Without this flag, opening the screen starts the tutorial, as the first test shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("config_tutorial_shown", true).commit();
    }

    @Test
    public void aNewWidgetIsSetUpSavedAndDrawn() {
        ContentValues oslo = new ContentValues();
        oslo.put("city", "Oslo");
        oslo.put("country", "NO");
        oslo.put("time_zone", "Europe/Oslo");
        oslo.put("lat", 59.91);
        oslo.put("lon", 10.75);
        // Its id is passed back later as the picked location.
        long osloId = ContentUris.parseId(resolver.insert(LocationsContract.CONTENT_URI, oslo));
        // an app that a tap on the clock can open
        PackageInfo clockApp = new PackageInfo();
        clockApp.packageName = "org.example.alarms";
        clockApp.applicationInfo = new ApplicationInfo();
        clockApp.applicationInfo.packageName = clockApp.packageName;
        clockApp.applicationInfo.nonLocalizedLabel = "Alarms";
        // Installs a package whose launcher activity gives the clock-tap chooser an entry labelled
        // Alarms.
        shadowOf(app.getPackageManager()).installPackage(clockApp);
        ComponentName alarms = new ComponentName(clockApp.packageName, "org.example.alarms.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alarms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets the activity be found as a launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alarms, launcher);

        // This configure intent is the one a host sends for a newly placed widget.
        open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        // the first set-up explains the tap zones
        assertEquals(ActivityInteractionTutorial.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        // a new 4x2 starts with its default layout
        assertEquals(app.getString(R.string.clockdateweather1), config.layoutText.getText().toString());
        // and its preview is drawn
        assertNotNull(config.findViewById(R.id.WidgetContainer).findViewById(R.id.WidgetBackground));

        // layout: clock and weather, so the date options go
        tap(R.id.LayoutRow);
        // The dialog opened by the layout row lists the layout names.
        ListView layouts = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 6 is clock and weather, as the next assertions show.
        int clockWeather = 6;
        // A real item view from the adapter is passed, so the click listener gets a non-null view.
        layouts.performItemClick(layouts.getAdapter().getView(clockWeather, null, layouts), clockWeather, clockWeather);
        idle();
        assertEquals(app.getString(R.string.clockweather), config.layoutText.getText().toString());
        // The date options are hidden once the layout has no date.
        assertEquals(View.GONE, config.findViewById(R.id.DateOptions).getVisibility());

        // location: picked on the locations screen
        tap(R.id.LocationRow);
        // peek leaves the request queued, so getNextStartedActivityForResult can still fetch it
        // below.
        assertEquals(ActivityLocations.class.getName(), shadowOf(config).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Pausing and stopping first mimics leaving for the locations screen before the result
        // comes back.
        controller.pause().stop();
        // The location id is put as an int, alongside the city, country and zone the locations
        // screen returns.
        Intent picked = new Intent().putExtra("LOCATION_ID", (int) osloId).putExtra("CITY", "Oslo")
                .putExtra("COUNTRY", "NO").putExtra("TIME_ZONE", "Europe/Oslo");
        shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Restarting and resuming mirrors returning to the set-up screen after the result.
        controller.restart().resume();
        idle();
        // The location text joins city and country with a comma.
        assertEquals("Oslo, NO", config.locationText.getText().toString());

        // clock: the other hour format, and a tap opens the alarms app
        boolean clock24 = config.clock24Toggle.isChecked();
        tap(R.id.Clock24Row);
        tap(R.id.ClockInteractionRow);
        // The app chooser is a separate dialog held by the activity.
        ListView apps = (ListView) config.appSelectDialog.findViewById(R.id.appslist);
        // Position 0 is the "none" entry.
        assertEquals(app.getString(R.string.app_none), ((com.jalretix.bestwidgets.adapters.AppEntry) apps.getItemAtPosition(0)).getLabel());
        // Position 1 is the Alarms app installed above, as the next assertion shows.
        apps.performItemClick(null, 1, 1);
        assertEquals("Alarms", config.clockInteractionText.getText().toString());

        tap(R.id.ConfirmButton);
        // Saving closes the screen with RESULT_OK and returns the widget id to the host.
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        try (Cursor row = widgetRow()) {
            assertTrue(row.moveToFirst());
            assertEquals(osloId, row.getLong(0));
            // The clock-and-weather layout is stored as features "cw" with that layout's id for
            // Widget4x2.
            assertEquals("cw", row.getString(1));
            assertEquals(new WidgetHelper().getElementLayoutId(app.getString(R.string.clockweather), "Widget4x2", app), row.getInt(2));
            // A stored 1 is a 24-hour clock, so the flipped toggle stores the opposite of the
            // starting value.
            assertEquals(clock24 ? 0 : 1, row.getInt(3));
            // Choosing an app for the clock tap sets interactions to 1 and stores the package
            // name.
            assertEquals(1, row.getInt(4));
            assertEquals("org.example.alarms", row.getString(5));
        }
        // the widget is drawn with its layout
        assertNotNull(shadowOf(manager).getViewFor(WIDGET_ID).findViewById(R.id.WidgetBackground));
    }

    @Test
    public void aPlacedWidgetsRowLoadsAndAChangeIsSaved() {
        // Skips the tutorial so no extra activity is started.
        tutorialSeen();
        WidgetHelper helper = new WidgetHelper();
        // Stands in for a row already stored for a placed widget, with layout clockdate, clock24
        // 1, world_clock 0, date_format 3 and widget_lock 1.
        ContentValues values = new ContentValues();
        values.put("_id", WIDGET_ID);
        values.put("loc_id", 0);
        values.put("layout", helper.getElementLayoutId(app.getString(R.string.clockdate), "Widget4x2", app));
        values.put("features", "cd");
        values.put("keyguard", 0);
        values.put("world_clock", 0);
        values.put("clock24", 1);
        values.put("shortclock", 0);
        values.put("date_format", 3);
        values.put("interactions", 0);
        values.put("clock_interaction", "");
        values.put("date_interaction", "");
        values.put("background", "");
        values.put("background_transparency", 20);
        values.put("clock_animation", 2);
        values.put("clock", "");
        values.put("clock_transparency", 0);
        values.put("clock_numbers", "");
        values.put("weather_icons", "");
        values.put("battery", "");
        values.put("color", "#ff0000");
        values.put("font", "");
        values.put("shadow", 0);
        values.put("widget_lock", 1);
        resolver.insert(AppWidgetsContract.CONTENT_URI, values);

        // a tap on the placed widget opens its row
        open(new Intent(app, ActivityConfig.class).setData(widgetUri));
        assertEquals(app.getString(R.string.clockdate), config.layoutText.getText().toString());
        assertTrue(config.clock24Toggle.isChecked());
        assertFalse(config.worldClockToggle.isChecked());
        // The toggle shows the inverse of widget_lock: a stored 1 leaves it unchecked.
        assertFalse(config.widgetLockToggle.isChecked());
        // date_format 3 shows today's date in the dd.MM.yyyy pattern.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()), config.dateFormatText.getText().toString());

        // 12-hour clock, and widget taps open the set-up again
        tap(R.id.Clock24Row);
        // Checking the lock toggle stores widget_lock 0, as asserted below.
        tap(R.id.WidgetLockRow);
        tap(R.id.ConfirmButton);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        try (Cursor row = widgetRow()) {
            assertTrue(row.moveToFirst());
            // The 24-hour flag flips from 1 to 0.
            assertEquals(0, row.getInt(3));
            assertEquals(0, row.getInt(9));
            // the rest is kept
            assertEquals("cd", row.getString(1));
            // world_clock, date_format and color come through the save unchanged.
            assertEquals(0, row.getInt(6));
            assertEquals(3, row.getInt(7));
            assertEquals("#ff0000", row.getString(8));
        }
    }

    @Test
    public void aRestoredWidgetWithoutLayoutGetsItsSizesDefault() {
        tutorialSeen();
        // a restored widget's row: layout -1 and no features
        ContentValues values = new ContentValues();
        values.put("_id", WIDGET_ID);
        values.put("loc_id", 0);
        // A layout of -1 with no features makes the screen fall back to the size's default layout.
        values.put("layout", -1);
        values.put("color", "#ffffff");
        // Each listed text column gets an empty string instead of staying unset.
        for (String column : new String[]{"clock_interaction", "date_interaction", "background", "clock", "clock_numbers",
                "weather_icons", "battery", "font"})
            values.put(column, "");
        resolver.insert(AppWidgetsContract.CONTENT_URI, values);

        open(new Intent(app, ActivityConfig.class).setData(widgetUri));
        // A 4x2 widget's default layout is clockdateweather1, the same one a new widget starts
        // with.
        assertEquals(app.getString(R.string.clockdateweather1), config.layoutText.getText().toString());
    }

    @Test
    public void leavingWithoutSavingCancelsAndStoresNothing() {
        tutorialSeen();
        open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        // A change is made first, so leaving asks whether to discard it.
        tap(R.id.Clock24Row);
        // Back with unsaved changes opens a dialog; its negative button leaves without saving.
        config.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // Even a cancelled result carries the widget id back to the host.
        assertEquals(WIDGET_ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        try (Cursor row = widgetRow()) {
            // Nothing is written to the widget's row when the screen is left this way.
            assertEquals(0, row.getCount());
        }
    }

    @Test
    public void theTutorialTurnsItsPagesRoundAndIsDoneOnce() {
        // Built on its own, without going through the set-up screen.
        ActivityInteractionTutorial tutorial = Robolectric.buildActivity(ActivityInteractionTutorial.class).setup().get();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.ClockTut).getVisibility());
        // Next hides the clock page and shows the date page.
        tutorial.findViewById(R.id.nextHint).performClick();
        assertEquals(View.GONE, tutorial.findViewById(R.id.ClockTut).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.DateTut).getVisibility());
        // back past the first page comes to the last
        tutorial.findViewById(R.id.prevHint).performClick();
        // The first back press returns to the clock page; this second one wraps to the last page,
        // ReconfigTut.
        tutorial.findViewById(R.id.prevHint).performClick();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.ReconfigTut).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.ClockTut).getVisibility());
        tutorial.findViewById(R.id.CloseTutorial).performClick();
        assertTrue(tutorial.isFinishing());
        // Closing marks the tutorial as seen, so the set-up screen does not start it again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("config_tutorial_shown", false));
    }
}
