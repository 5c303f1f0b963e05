/*
 * Tests ActivityWeather through Robolectric with its state prepared beforehand. The activity's own
 * preferences file decides whether the tutorial overlay and the rate prompt appear. Locations,
 * hourly and daily forecasts and the temperature unit are written through the app's content
 * providers. Each test opens the screen with open, which builds the activity and drains the main
 * looper, then acts through clicks, broadcasts or lifecycle calls and checks views, preferences,
 * dialogs and started intents.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** The weather screen: launcher start, a stored forecast in both units, the rate prompt and the style picker. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The preferences ActivityWeather keeps with getPreferences(0). */
    private SharedPreferences screenPreferences() {
        // Activity.getPreferences names its file after the activity class, so values written here
        // before opening are what the screen reads.
        return app.getSharedPreferences("ActivityWeather", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ActivityWeather> open() {
        // Built without an intent, so no location is asked for.
        ActivityController<ActivityWeather> controller = Robolectric.buildActivity(ActivityWeather.class).setup();
        idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherIntentOpensTheScreenInItsNoDataState() throws Exception {
        LocationsTest.forgetJobSchedulers();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is resolved from the package's activities; asSubclass fails unless
        // it is ActivityWeather or a subclass.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        ActivityWeather activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(ActivityWeather.class), launcher).setup().get();
        idle();

        // first start: the overlay is shown over empty values and an update is queued
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Tutorial).getVisibility());
        assertEquals("---", text(activity, R.id.CurrentTemperature1));
        // A pending job with id 1000 shows that the first start scheduled an update.
        assertNotNull(shadowOf(app.getSystemService(android.app.job.JobScheduler.class)).getPendingJob(1000));

        // dismissing the overlay loads the empty store: the automatic location has no city yet,
        // so the screen offers to manage locations
        activity.findViewById(R.id.CloseTutorial).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.Tutorial).getVisibility());
        // Dismissing the overlay records in the preferences that the first start is done.
        assertFalse(screenPreferences().getBoolean("weather_first_start", true));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_nolocation_title), dialog.getTitleView().getText().toString());
        // The dialog's positive button opens the locations screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ActivityLocations.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the drawer opens and lists the automatic location; the menu holds the screen's actions
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // One child: the automatic location is the only one listed.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.LocationList)).getChildCount());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.Toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.shareWeatherButton));
        // The handler is called directly with the menu item rather than through a click.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.aboutButton));
        assertEquals(ActivityAbout.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheStoredForecastInTheUnitsOfTheSettings() {
        // Presetting both flags keeps the tutorial and the rate prompt off the screen.
        screenPreferences().edit().putBoolean("weather_first_start", false).putBoolean("rate_on", false).commit();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("lat", 59.91);
        values.put("lon", 10.75);
        values.put("city", "Oslo");
        values.put("country", "NO");
        values.put("time_zone", "Europe/Oslo");
        // The new location's id is parsed from the URI the insert returns and used as loc_id in
        // the forecast rows.
        long locationId = ContentUris.parseId(resolver.insert(LocationsContract.CONTENT_URI, values));

        // the screen matches rows by the GMT hour and the day key that ForecastLoader writes
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        values.clear();
        values.put("loc_id", locationId);
        values.put("day", ForecastLoader.dateFormat.format(calendar.getTime()));
        values.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        values.put("temp", 50);
        values.put("wind", "10 mph NW");
        values.put("humidity", "81%");
        values.put("pressure", 1013);
        values.put("precipitation", 0.1f);
        values.put("conditions_code", 8);
        resolver.insert(ForecastsContract.CONTENT_URI, values);
        // Five daily rows from today on, one day apart: highs 59, 68, 77, 86 and 95°F, and lows
        // 41, 50, 59, 68 and 77°F.
        for (int day = 0; day < 5; day++) {
            values.clear();
            values.put("loc_id", locationId);
            values.put("date", ForecastLoader.dateFormat.format(calendar.getTime()));
            values.put("tempHigh", 59 + 9 * day);
            values.put("tempLow", 41 + 9 * day);
            values.put("conditions_code", 8);
            values.put("sunrise", "06:10");
            values.put("sunset", "18:20");
            resolver.insert(LongTermForecastsContract.CONTENT_URI, values);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The settings row has id 0; temp_unit 1 shows Celsius and 0 Fahrenheit, as the asserts
        // bear out.
        Uri settings = ContentUris.withAppendedId(SettingsContract.CONTENT_URI, 0);
        values.clear();
        values.put("temp_unit", 1);
        resolver.update(settings, values, null, null);

        // no location asked for: the screen shows the first saved city after the automatic one
        ActivityWeather activity = open().get();
        String cloudy = app.getResources().getStringArray(R.array.weather_conditions)[8];
        assertEquals("Oslo", ((Toolbar) activity.findViewById(R.id.Toolbar)).getTitle().toString());
        // In Celsius, today's 50°F is 10° and 59/41°F become 15/5°; day 1's high of 68°F is 20°
        // and day 4's low of 77°F is 25°.
        assertEquals("10°", text(activity, R.id.CurrentTemperature1));
        assertEquals("15°", text(activity, R.id.CurrentTempHigh1));
        assertEquals("5°", text(activity, R.id.CurrentTempLow1));
        assertEquals(cloudy, text(activity, R.id.ConditionData1));
        assertEquals("81%", text(activity, R.id.HumidityData));
        assertEquals("18:20", text(activity, R.id.SunsetData));
        assertEquals("20°", text(activity, R.id.textViewD1H));
        assertEquals("25°", text(activity, R.id.textViewD4L));

        // Fahrenheit: the update broadcast reloads the screen with the stored values and 12-hour times
        values.put("temp_unit", 0);
        resolver.update(settings, values, null, null);
        // The local update-happened broadcast makes the screen reload from the store, and sunset
        // 18:20 now reads 6:20 PM.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("update-happened"));
        idle();
        assertEquals("50°", text(activity, R.id.CurrentTemperature1));
        assertEquals("59°", text(activity, R.id.CurrentTempHigh1));
        assertEquals("6:20 PM", text(activity, R.id.SunsetData));
        assertEquals("77°", text(activity, R.id.textViewD4L));

        // the panel's "more" opens the detailed graphs of this location
        activity.findViewById(R.id.TodayMore).performClick();
        // The started intent carries the today flag, this location's id and the current unit, 0
        // after the switch.
        Intent detailed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeatherDetailed.class.getName(), detailed.getComponent().getClassName());
        assertTrue(detailed.getBooleanExtra("TODAY", false));
        assertEquals(locationId, detailed.getIntExtra("LOCATION_ID", -1));
        assertEquals(0, detailed.getIntExtra("TEMP_UNIT", -1));
    }

    @Test
    public void ratePromptAppearsAfterTwentyOpensAndOpensTheStore() {
        // With rate_count at 19, the first start raises it to 20 without showing a dialog; the
        // prompt appears on the next start.
        screenPreferences().edit().putBoolean("weather_first_start", false).putInt("rate_count", 19).commit();
        ActivityController<ActivityWeather> controller = open();
        assertEquals(20, screenPreferences().getInt("rate_count", 0));
        assertNull(controller.get().activeDialog);

        // the next start shows the prompt; "rate now" opens the store page and ends the prompts
        controller.stop().start();
        idle();
        MaterialDialog prompt = controller.get().activeDialog;
        assertEquals(app.getString(R.string.about_rate), prompt.getTitleView().getText().toString());
        // "Rate now" opens the package's market page, sets rate_on to false and closes the prompt.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertFalse(screenPreferences().getBoolean("rate_on", true));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void drawerStylePickerSwitchesToTheTimeOfDayStyle() {
        screenPreferences().edit().putBoolean("weather_first_start", false).putBoolean("rate_on", false).commit();
        ActivityWeather activity = open().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Mode1).getVisibility());

        // the drawer's entry runs when the drawer has closed
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        // Drawer moves are made without animation. The style entry's action only runs once the
        // drawer has closed and the looper is idled.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(R.id.WeatherStyle).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        MaterialDialog picker = activity.activeDialog;
        assertEquals(app.getString(R.string.weather_style_txt), picker.getTitleView().getText().toString());
        RadioGroup options = (RadioGroup) picker.findViewById(R.id.Options);
        assertEquals(3, options.getChildCount());
        // Choosing the second of three options and confirming stores style 1 and swaps the Mode1
        // layout for Mode2.
        options.getChildAt(1).performClick();
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(1, screenPreferences().getInt("weather_style", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.Mode1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Mode2).getVisibility());
    }

    @Test
    public void offlineRefreshShowsTheBannerUntilTheNetworkReturns() {
        screenPreferences().edit().putBoolean("weather_first_start", false).putBoolean("rate_on", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityWeather activity = open().get();
        View banner = activity.findViewById(R.id.WarningBar);

        // a refresh without a network waits for it and the offline banner shows
        activity.onRefresh();
        // After a refresh with no network, a system connectivity broadcast leaves the offline
        // banner shown; the second broadcast, with the network back, hides it.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
