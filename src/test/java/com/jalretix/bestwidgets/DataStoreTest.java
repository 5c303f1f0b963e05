/*
 * Robolectric tests that reach the content provider only through the application's ContentResolver
 * and the contract URIs. They cover a location's insert, lookup, rename and removal by id,
 * forecast rows scoped to a location id, an app widget keeping a given id, and the settings
 * table's single row. They also check that an unknown path is refused. The assertions rely on a
 * forecasts table that starts empty and a settings table holding one row of _id 0.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.ForecastsContract;
import com.jalretix.bestwidgets.utils.LocationsContract;
import com.jalretix.bestwidgets.utils.SettingsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Minimal forecast row where only location and hour vary between callers. Day and temperature
     * are fixed, so a day filter matches every row made here.
     */
    private static ContentValues forecast(long locationId, int hour) {
        ContentValues values = new ContentValues();
        values.put("loc_id", locationId);
        values.put("day", "2026-12-16");
        values.put("hour", hour);
        values.put("temp", 50);
        return values;
    }

    @Test
    public void rowsGoInAndComeBackThroughTheAppsUris() {
        ContentValues city = new ContentValues();
        city.put("city", "Oslo");
        city.put("country", "Norway");
        Uri inserted = resolver.insert(LocationsContract.CONTENT_URI, city);
        // The returned URI is the table URI with the new row id appended, so its last segment is
        // the id.
        long id = Long.parseLong(inserted.getLastPathSegment());
        assertTrue(id > 0);
        try (Cursor c = resolver.query(LocationsContract.CONTENT_URI, new String[]{"_id"}, "city=? AND country=?",
                new String[]{"Oslo", "Norway"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getLong(0));
        }

        ContentValues renamed = new ContentValues();
        renamed.put("city", "Bergen");
        // An id URI turns into _id=? with the id as its argument, so exactly one row is changed.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, id), renamed, null, null));
        try (Cursor c = resolver.query(inserted, new String[]{"city"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bergen", c.getString(0));
        }
        assertEquals(1, resolver.delete(inserted, null, null));
        // After the delete, the id query still returns a cursor, just one with no rows.
        try (Cursor c = resolver.query(inserted, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void forecastsOfALocationAreAddressedByItsId() {
        resolver.insert(ForecastsContract.CONTENT_URI, forecast(7, 3));
        resolver.insert(ForecastsContract.CONTENT_URI, forecast(7, 9));
        resolver.insert(ForecastsContract.CONTENT_URI, forecast(8, 3));
        Uri location7 = ContentUris.withAppendedId(ForecastsContract.CONTENT_URI, 7);
        // forecasts/7 becomes loc_id=? AND (day=?) with args ["7", day], so location 8 is left
        // out. Ordering by ABS(hour - 8) gives 1 for hour 9 and 5 for hour 3, so hour 9 comes
        // first.
        try (Cursor c = resolver.query(location7, new String[]{"hour"}, "day=?", new String[]{"2026-12-16"}, "ABS(hour - 8)")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(9, c.getInt(0));
        }
        // Deleting through forecasts/7 removes both rows of location 7, which leaves only the row
        // of location 8.
        assertEquals(2, resolver.delete(location7, null, null));
        try (Cursor c = resolver.query(ForecastsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void widgetRowsKeepTheirIdAndSettingsHaveOneDefaultRow() {
        ContentValues widget = new ContentValues();
        widget.put("_id", 42);
        widget.put("features", "cdw");
        // An explicit _id is kept and handed back in the returned URI.
        assertEquals(42, ContentUris.parseId(resolver.insert(AppWidgetsContract.CONTENT_URI, widget)));

        ContentValues celsius = new ContentValues();
        celsius.put("temp_unit", 1);
        // A table URI with no selection updates every settings row, so a count of 1 shows there is
        // exactly one. The query below finds it at _id 0.
        assertEquals(1, resolver.update(SettingsContract.CONTENT_URI, celsius, null, null));
        try (Cursor c = resolver.query(SettingsContract.CONTENT_URI, new String[]{"_id", "temp_unit"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownTableIsRefused() {
        // The unknown path makes the provider's URI match throw IllegalArgumentException before
        // any table is touched.
        resolver.query(Uri.parse("content://com.jalretix.bestwidgets/nothing"), null, null, null, null);
    }
}
