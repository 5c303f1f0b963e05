/*
 * Robolectric tests run one weather update end to end against a local WeatherServer, then check
 * what it leaves behind: location row 0 resolved from a simulated fix, hourly and daily forecast
 * rows, the settings row, the next alarm and a local broadcast. setUp points ForecastLoader at the
 * server and clears UpdateService.isUpdating before each test. tearDown stops the server and
 * restores the device time zone, which a test may change. runUpdate runs the service's work on its
 * own thread and pumps the main looper until it ends, so a test can inject a fix while the work
 * waits. Two further tests check unit conversions and the time zone lookup by coordinates.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.LongTermForecastsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.TimeZoneLookup;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servers.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {
    private Application app;
    private ContentResolver resolver;
    private WeatherServer server;
    /**
     * Read once when the test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        server = new WeatherServer(0);
        // The static URL makes every forecast fetch of the update go to this test's server.
        ForecastLoader.serviceUrl = server.getBaseUrl();
        // The flag is static, so a value left by an earlier test would otherwise carry into this
        // one.
        UpdateService.isUpdating = false;
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    // Runs one work item on a worker thread, as JobIntentService does, until the item ends: its update has ended too
    private void runUpdate(Runnable afterStart) throws InterruptedException {
        // Built through Robolectric so the service's onCreate has run before its work is called.
        final UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // onHandleWork is called directly on a plain thread instead of being enqueued.
        Thread work = new Thread(() -> service.onHandleWork(new Intent(app, UpdateService.class)));
        work.start();
        // the item has started its update and waits for it
        for (int i = 0; i < 300 && work.isAlive() && work.getState() != Thread.State.WAITING; i++)
            work.join(10);
        // Runs only after that wait, so a fix injected here arrives while the update is already
        // waiting for it.
        afterStart.run();
        // Up to 300 rounds of 100 ms (about 30 s); the main looper is idled each round so messages
        // the work posts to it get run while the worker waits.
        for (int i = 0; i < 300 && work.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            work.join(100);
        }
        assertFalse("work item still running", work.isAlive());
        assertFalse("update still running", UpdateService.isUpdating);
        // Runs messages posted as the work finished, before the test reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows over all columns; the cursor is closed before returning.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Leaves the cursor on its first row; the caller reads columns 0 (update_status) and 1
     * (lastUpdated) and must close it.
     */
    private Cursor settings() {
        Cursor c = resolver.query(SettingsContract.CONTENT_URI, new String[]{"update_status", "lastUpdated"}, null, null, null);
        c.moveToFirst();
        return c;
    }

    /** Robolectric's ShadowGeocoder holds addresses per instance; the app makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddresses {
        /**
         * Static so the test can set it before the app builds its own Geocoder; every lookup
         * returns this list whatever the coordinates or maxResults.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = GeocoderWithAddresses.class)
    public void updateFindsLocationStoresForecastsAndRearmsAlarm() throws Exception {
        // A saved location with its own id, updated alongside the automatic row 0.
        ContentValues oslo = new ContentValues();
        oslo.put("lat", 59.91);
        oslo.put("lon", 10.75);
        oslo.put("city", "Oslo");
        oslo.put("country", "NO");
        oslo.put("time_zone", "Europe/Oslo");
        long osloId = ContentUris.parseId(resolver.insert(LocationsContract.CONTENT_URI, oslo));
        // a device whose date differs from the UTC date: UTC+14 from 10:00 UTC on, UTC-11 before then
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Puts the device date a day off the UTC date: at 12:00 UTC, UTC+14 reads 02:00 the next
        // day; at 05:00 UTC, UTC-11 reads 18:00 the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour >= 10 ? "Pacific/Kiritimati" : "Pacific/Pago_Pago"));

        // the device is in Sydney: the automatic location (row 0) follows the fix
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.US);
        address.setLocality("Sydney");
        address.setCountryCode("AU");
        // The app's geocoder turns any fix into Sydney, AU.
        GeocoderWithAddresses.addresses = Collections.singletonList(address);
        final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        // The fix carries the current time.
        fix.setTime(System.currentTimeMillis());

        // A one-element array lets the anonymous receiver set a flag the test reads afterwards.
        final boolean[] broadcast = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("update-happened"));

        // Taken before the update, so lastUpdated and the alarm time can be bounded from below.
        long start = System.currentTimeMillis();
        runUpdate(new Runnable() {
            @Override
            public void run() {
                // Delivered only after runUpdate sees the work waiting.
                shadowOf(lm).simulateLocation(fix);
            }
        });

        Cursor loc = resolver.query(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, 0),
                new String[]{"city", "country", "time_zone"}, null, null, null);
        assertTrue(loc.moveToFirst());
        assertEquals("Sydney", loc.getString(0));
        assertEquals("AU", loc.getString(1));
        // No zone was given for Sydney, so the update derived it from the fix's coordinates.
        assertEquals("Australia/Sydney", loc.getString(2));
        loc.close();

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The UTC date of the start; with the device zone a day off, this tells the UTC date from
        // the local one.
        String today = utc.format(new Date(start));
        for (long id : new long[]{0, osloId}) {
            // At least 6 * 24 = 144 hourly rows per location.
            assertTrue(count(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, id)) >= 6 * 24);
            Cursor days = resolver.query(ContentUris.withAppendedId(LongTermForecastsContract.CONTENT_URI, id),
                    new String[]{"date", "tempHigh", "tempLow", "sunrise", "sunset"}, null, null, null);
            // today and the six days after it, the last one too
            assertEquals(7, days.getCount());
            days.moveToFirst();
            // The first daily row carries today's UTC date, not the device's.
            assertEquals(today, days.getString(0));
            assertTrue(days.getInt(1) >= days.getInt(2));
            // Sunrise and sunset are stored as two-digit hours and minutes, such as 06:42.
            assertTrue(days.getString(3).matches("\\d\\d:\\d\\d"));
            assertTrue(days.getString(4).matches("\\d\\d:\\d\\d"));
            days.close();
        }

        Cursor s = settings();
        // Status 1 after success, and lastUpdated at or after the start.
        assertEquals(1, s.getInt(0));
        assertTrue(s.getLong(1) >= start);
        s.close();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The next run is one hour (3,600,000 ms) after the start, give or take a minute.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (start + 60 * 60000L)) < 60000);
        assertEquals(UpdateReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(broadcast[0]);

        // the weather screen shows the forecast of the current UTC hour, the service's first point
        String xml = new Scanner(new URL(server.getBaseUrl() + "locationforecast/1.9/?lat=-33.87;lon=151.21")
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        // DOTALL lets the match span lines; the reluctant .*? takes the first pressure after the
        // first temperature.
        Matcher now = Pattern.compile("temperature[^>]*value=\"([-.\\d]+)\".*?pressure[^>]*value=\"([.\\d]+)\"",
                Pattern.DOTALL).matcher(xml);
        assertTrue(now.find());
        // Sets weather_first_start to false in the screen's preferences before the screen is
        // built.
        app.getSharedPreferences("ActivityWeather", 0).edit().putBoolean("weather_first_start", false).commit();
        ActivityWeather activity = Robolectric.buildActivity(ActivityWeather.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title comes from location row 0.
        assertEquals("Sydney", ((Toolbar) activity.findViewById(R.id.Toolbar)).getTitle().toString());
        // The screen shows Fahrenheit rounded to whole degrees: 20.4 °C gives 20.4 * 1.8 + 32 =
        // 68.72, shown as 69°.
        assertEquals(Math.round(Float.parseFloat(now.group(1)) * 1.8f + 32) + "°",
                ((TextView) activity.findViewById(R.id.CurrentTemperature1)).getText().toString());
        // Pressure is rounded to whole hPa: 1013.6 gives 1014 hPa.
        assertEquals(Math.round(Float.parseFloat(now.group(2))) + " hPa",
                ((TextView) activity.findViewById(R.id.PressureData)).getText().toString());
    }

    @Test
    public void unreachableServiceReportsFailureAndRetriesInAMinute() throws Exception {
        ContentValues oslo = new ContentValues();
        oslo.put("lat", 59.91);
        oslo.put("lon", 10.75);
        oslo.put("time_zone", "Europe/Oslo");
        resolver.insert(LocationsContract.CONTENT_URI, oslo);
        // With the server stopped before the update, every forecast fetch fails.
        server.stop();
        // location on but no permission: the location search can't start, the update still runs
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        long start = System.currentTimeMillis();
        runUpdate(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Status 0 after failure, and lastUpdated stays null.
        Cursor s = settings();
        assertEquals(0, s.getInt(0));
        assertTrue(s.isNull(1));
        s.close();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The retry is a plain RTC alarm about 60,000 ms after the start, give or take 5 s.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (start + 60000)) < 5000);
    }

    @Test
    public void unitConversions() {
        WidgetHelper helper = new WidgetHelper();
        // (212 - 32) * 5 / 9 = 100 and (-4 - 32) * 5 / 9 = -20.
        assertEquals(100, helper.fahrenheitToCelsius(212));
        assertEquals(-20, helper.fahrenheitToCelsius(-4));
        assertEquals(15, helper.kpaToPsi(1013));
        // 0.1 inch times 25.4 gives 2.54 mm, within 0.001.
        assertEquals(2.54f, helper.inchesToMillimeters(0.1f), 0.001f);
        String[] units = app.getResources().getStringArray(R.array.wind_units);
        // The number is converted, and the unit word is replaced by the chosen entry of
        // wind_units; the direction is kept. Index 0 leaves the text unchanged.
        assertEquals("18 " + units[1] + " NW", helper.convertWindSpeedText("11 mph NW", 1, app));
        assertEquals("5 " + units[2] + " NW", helper.convertWindSpeedText("11 mph NW", 2, app));
        assertEquals("11 mph NW", helper.convertWindSpeedText("11 mph NW", 0, app));
    }

    @Test
    public void timeZoneOfCoordinates() {
        // Longitude is positive east and negative west, as New York's -74.01 shows.
        assertEquals("Europe/Oslo", TimeZoneLookup.getTimeZoneId(59.91, 10.75));
        assertEquals("America/New_York", TimeZoneLookup.getTimeZoneId(40.71, -74.01));
        assertEquals("Asia/Tokyo", TimeZoneLookup.getTimeZoneId(35.68, 139.69));
    }
}
