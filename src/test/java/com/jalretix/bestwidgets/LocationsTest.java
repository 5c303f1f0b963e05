/*
 * Robolectric tests of ActivityLocations: finding a city by name and adding it, removing locations
 * in set-up mode along with their forecasts, and refusing an empty or unknown search. setUp makes
 * each run repeatable. A shadow geocoder answers from a fixed map, JobIntentService's enqueuer
 * cache is reset, AsyncTask background steps run inline, and both location providers are off, so
 * the screen opens on its manual-entry prompt. Helpers press dialog buttons, tap grid rows and
 * type searches, and they idle the main looper so posted results land before the assertions.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.support.v4.app.JobIntentService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The geocoder shadow applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsTest.HostGeocoder.class)
public class LocationsTest {

    /**
     * The host's geocoder for these tests. Robolectric's ShadowGeocoder answers name look-ups only through the
     * listener API of Android 13, not the blocking getFromLocationName(String, int) the app calls, so this
     * shadow gives that call the host's addresses by name.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * This map is static and shared across tests, so setUp clears and refills it each time.
         */
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = places.get(name);
            // An unknown name gives an empty list, never null, and that is what the app sees for a
            // search without a match.
            return address == null ? new ArrayList<Address>() : Collections.singletonList(address);
        }
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private ActivityLocations activity;

    private static Address place(String city, String country, double lat, double lon) {
        // Only city, country code and coordinates are set on the address.
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setCountryCode(country);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** JobIntentService keeps the JobScheduler of the first test that enqueued work: each test gets its own. */
    static void forgetJobSchedulers() throws ReflectiveOperationException {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private static, so access has to be forced. If the support library renames
        // it, setUp fails with NoSuchFieldException.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // This runs before anything can enqueue, so the test's work goes to the scheduler of this
        // test's application.
        forgetJobSchedulers();
        HostGeocoder.places.clear();
        // Lima is the only name the geocoder knows, so any other search text finds nothing.
        HostGeocoder.places.put("Lima", place("Lima", "PE", -12.05, -77.04));
        // the search task's background step runs where it is started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers disabled, the activity cannot locate the device and opens the prompt
        // the first test checks.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private long insertLocation(String city, String country, String timeZone) {
        ContentValues values = new ContentValues();
        values.put("city", city);
        values.put("country", country);
        values.put("time_zone", timeZone);
        return ContentUris.parseId(resolver.insert(LocationsContract.CONTENT_URI, values));
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume with the given intent. The activity is kept for
        // the other helpers.
        activity = Robolectric.buildActivity(ActivityLocations.class, intent).setup().get();
    }

    private void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        // Idling lets the work queued by the click, such as the next dialog or a list refresh, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(int position) {
        GridView grid = activity.findViewById(R.id.LocationList);
        // The row view is built straight from the adapter, and the position doubles as the item
        // id, so no layout pass is needed.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void search(String text) {
        EditText field = activity.findViewById(R.id.ManualLocationSearchString);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(Uri uri) {
        // On an id URI the provider filters by _id, or by loc_id for forecasts, so this counts one
        // location or the forecasts of one location.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aSearchedCityIsAddedWithItsTimeZoneUpdatedAndReturnedToTheWeatherScreen() {
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityLocations.class));
        // location services are off: the prompt offers to add a location by hand
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.autolocation), prompt.getTitleView().getText().toString());
        // The negative button declines the automatic location and shows the manual search layout.
        press(DialogAction.NEGATIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LocationSearchLayout).getVisibility());

        search("Lima");
        LinearLayout matches = activity.findViewById(R.id.ManualLocationList);
        assertEquals(1, matches.getChildCount());
        // Clicking the only match stores it as a location.
        matches.getChildAt(0).performClick();

        long limaId;
        try (Cursor c = resolver.query(LocationsContract.CONTENT_URI, new String[]{"_id", "lat", "time_zone"},
                "city=? AND country=?", new String[]{"Lima", "PE"}, null)) {
            assertTrue(c.moveToFirst());
            limaId = c.getLong(0);
            assertEquals(-12.05, c.getDouble(1), 1e-6);
            // The stored row carries the geocoder's latitude and a zone id, which for Lima must be
            // America/Lima.
            assertEquals("America/Lima", c.getString(2));
        }
        // The grid shows one row per stored location: the one that exists before the test, plus
        // Lima.
        assertEquals(2, ((GridView) activity.findViewById(R.id.LocationList)).getAdapter().getCount());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Adding a location queues an update, which shows up as pending job 1000 on this test's
        // scheduler.
        assertNotNull("update queued", scheduler.getPendingJob(1000));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // LOCATION_ID is read as an int extra, so the long row id is compared after widening.
        assertEquals(limaId, shadowOf(activity).getResultIntent().getIntExtra("LOCATION_ID", -1));
    }

    @Test
    public void inSetUpALocationIsRemovedWithItsForecastsAndAnotherPicked() {
        long osloId = insertLocation("Oslo", "NO", "Europe/Berlin");
        long limaId = insertLocation("Lima", "PE", "America/Lima");
        // The taps below assume Oslo, Lima and Rome at grid positions 1, 2 and 3, after the
        // location that exists before the test at position 0.
        insertLocation("Rome", "IT", "Europe/Rome");
        ContentValues forecast = new ContentValues();
        forecast.put("loc_id", osloId);
        // This forecast is tied to Oslo, to show that removing the location takes its forecasts
        // too.
        resolver.insert(ForecastsContract.CONTENT_URI, forecast);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLocations.class);
        // The id is cast to int because the activity reads it with getIntExtra, as the result
        // check below does.
        intent.putExtra("LOCATION_ID", (int) osloId);
        intent.putExtra("CITY", "Oslo");
        intent.putExtra("COUNTRY", "NO");
        intent.putExtra("CONFIG", true);
        open(intent);

        // removing another location keeps Oslo picked
        tapRow(3);
        // This pair of presses, on the row's dialog and then on the one it opens, removes the
        // tapped row.
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE);
        GridView grid = activity.findViewById(R.id.LocationList);
        // Oslo, still at position 1 after Rome's removal, keeps its selected mark.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.location_selected).getVisibility());

        tapRow(1);
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE);
        assertEquals(0, count(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, osloId)));
        // forecasts/<id> filters by loc_id, so zero here means Oslo's forecast row went with it.
        assertEquals(0, count(ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, osloId)));
        // The location that exists before the test and Lima remain.
        assertEquals(2, ((GridView) activity.findViewById(R.id.LocationList)).getAdapter().getCount());

        tapRow(1);
        // With CONFIG set, the positive button picks the tapped row, now Lima, and the activity
        // finishes with its id, name, country and zone.
        press(DialogAction.POSITIVE);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertEquals(limaId, result.getIntExtra("LOCATION_ID", -1));
        assertEquals("Lima", result.getStringExtra("CITY"));
        assertEquals("PE", result.getStringExtra("COUNTRY"));
        assertEquals("America/Lima", result.getStringExtra("TIME_ZONE"));
    }

    @Test
    public void anEmptySearchOrOneWithoutMatchAddsNothing() {
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityLocations.class));
        press(DialogAction.NEGATIVE);
        for (String text : new String[]{"", "Atlantis"}) {
            // The empty text and the unknown name both give the same no-location toast and leave
            // the match list empty.
            search(text);
            assertEquals(activity.getString(R.string.dialog_nolocation_title), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ManualLocationList)).getChildCount());
        }
        // Only the location that exists before the test is stored.
        assertEquals(1, count(LocationsContract.CONTENT_URI));
    }
}
