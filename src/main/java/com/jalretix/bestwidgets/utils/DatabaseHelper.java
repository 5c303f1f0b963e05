/*
 * Creates and upgrades the app's SQLite store "forecasts.db" with five tables: widget settings,
 * hourly and long-term forecasts, locations and app settings. onCreate builds the tables and then
 * seeds settings row 0 and location row 0. onUpgrade acts only for old versions 14 and 20 and
 * leaves any other old version unchanged. From 14 it wipes the app's external files directory,
 * saves each widget's id and keyguard value, rebuilds the tables and reinserts those widgets with
 * default values. From 20 it adds the widget_lock column. The stored context is used only to read
 * the device's 24-hour clock setting.
 */
package com.jalretix.bestwidgets.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides helpers methods for building a data-store
 */
class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "forecasts.db";
    /**
     * When an installed database has a lower version than this, opening it runs onUpgrade with
     * that old version.
     */
    private static final int DATABASE_VERSION = 21;

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id here has no AUTOINCREMENT, so callers supply it; restoreWidgets reuses each widget's
        // old id.
        db.execSQL("CREATE TABLE appwidgets (_id INTEGER PRIMARY KEY,loc_id INTEGER,layout INTEGER,features TEXT,keyguard INTEGER,world_clock INTEGER,clock24 INTEGER,shortclock INTEGER,date_format INTEGER,interactions INTEGER,clock_interaction TEXT,date_interaction TEXT,background TEXT," +
                "background_transparency INTEGER,clock_animation INTEGER,clock TEXT,clock_transparency INTEGER,clock_numbers TEXT,weather_icons TEXT,battery TEXT,color TEXT,font TEXT,shadow INTEGER,widget_lock INTEGER);");
        db.execSQL("CREATE TABLE forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,loc_id INTEGER,day TEXT,hour INTEGER,temp INTEGER,wind TEXT,humidity TEXT,pressure INTEGER,precipitation REAL,conditions_code INTEGER);");
        // long-term forecasts table
        db.execSQL("CREATE TABLE longterm_forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,loc_id INTEGER,date TEXT,tempHigh INTEGER,tempLow INTEGER,conditions_code INTEGER," +
                   "sunrise TEXT,sunset TEXT);");
        // location 0 is inserted by default
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT,lat REAL,lon REAL,city TEXT,country TEXT,time_zone TEXT);");
        // settings holds a single row, _id 0, which insertDefaults writes.
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY,temp_unit INTEGER,wind_unit INTEGER,pressure_unit INTEGER,precipitation_unit INTEGER,wifi_only_update INTEGER,update_status INTEGER,lastUpdated INTEGER,nextUpdate INTEGER,update_freq INTEGER);");

        // insert default data values
        insertDefaults(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor c = null;
        // Version 21 is current, so an old version of 21 needs no work.
        if (oldVersion != 21) {
            ArrayList<WidgetRow> wids = new ArrayList();
            if (oldVersion == 14) {
                File base = Environment.getExternalStorageDirectory();
                String basePath = base + "/Android/data/com.jalretix.bestwidgets/files/";

                // This removes the whole files tree, including the themes folder that ThemeAdapter
                // reads previews from.
                deleteRecursively(new File(basePath));

                try {
                    String query = "SELECT * FROM appwidgets";
                    // The widget rows are read before the table is dropped, because only ids and
                    // keyguard values survive the rebuild.
                    c = db.rawQuery(query, null);
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            WidgetRow row = new WidgetRow(this);
                            row.id = c.getInt(0);
                            // Index 26 is the keyguard column's position in the version 14 schema,
                            // not in the schema onCreate builds.
                            row.keyguard = c.getInt(26);
                            wids.add(row);
                            c.moveToNext();
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    // The cursor is closed whether or not the read fails; rows read before a
                    // failure are still restored.
                    if (c != null) {
                        c.close();
                    }
                }

                // Only these two tables are dropped before onCreate recreates the schema.
                db.execSQL("DROP TABLE IF EXISTS appwidgets");
                db.execSQL("DROP TABLE IF EXISTS forecasts");

                // onCreate also runs insertDefaults, so the settings row and location 0 are
                // written again.
                onCreate(db);

                if (wids.size() > 0) {
                    restoreWidgets(db, wids);
                }
            } else if (oldVersion == 20) {
                // Existing rows get 0 in the new column, so no widget starts locked.
                db.execSQL("ALTER TABLE appwidgets ADD COLUMN widget_lock INTEGER DEFAULT 0;");
            }
        }
    }

    /**
     * Deletes depth first: files are removed, subfolders are handled by recursion, and then the
     * folder itself. The result is that of the last delete, so it is false when the folder is
     * missing or could not be removed.
     */
    private boolean deleteRecursively(File dir) {
        if (dir.exists()) {
            File[] children = dir.listFiles();
            for (File f : children) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
        return (dir.delete());
    }

    /**
     * Each saved row is inserted again with its old _id and keyguard, and every other column is
     * set to a fixed default. An exception stops the remaining inserts and is not rethrown.
     */
    private void restoreWidgets(final SQLiteDatabase db, ArrayList wids) {
        try {
            Iterator itr = wids.iterator();

            while (itr.hasNext()) {
                WidgetRow row = (WidgetRow)itr.next();
                ContentValues values = new ContentValues();
                /* default values for the restored widget */
                values.put("_id", row.id);
                values.put("keyguard", row.keyguard);
                // loc_id 0 points at the default location row that insertDefaults writes.
                values.put("loc_id", 0);
                values.put("world_clock", 1);

                // The stored clock format follows the device: for example, a device set to 24-hour
                // time gets clock24 = 1.
                if (DateFormat.is24HourFormat(context)) {
                    values.put("clock24", 1);
                } else {
                    values.put("clock24", 0);
                }

                values.put("date_format", 0);
                values.put("clock_interaction", "");
                values.put("date_interaction", "");
                // layout -1 is written in place of a chosen layout.
                values.put("layout", -1);
                values.put("background", "");
                values.put("clock", "");
                values.put("clock_numbers", "");
                values.put("weather_icons", "");
                values.put("battery", "");
                values.put("font", "");
                values.put("color", "#ffffff");
                values.put("clock_animation", 1);
                values.put("widget_lock", 0);

                // SQLiteDatabase.insert returns -1 on a constraint failure rather than throwing,
                // so a duplicate id skips only that row.
                db.insert("appwidgets", null, values);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unit choices follow the device clock format: a 24-hour device gets 1 for temperature, wind
     * and precipitation, and any other device gets 0. Pressure is 0 either way, and the update
     * frequency is 60.
     */
    private void insertDefaults(final SQLiteDatabase db) {
        int temp_unit = 0;
        int pres_unit = 0;
        int wind_unit = 0;
        int precip_unit = 0;

        if (DateFormat.is24HourFormat(context)) {
            temp_unit = 1;
            wind_unit = 1;
            precip_unit = 1;
        }

        ContentValues values = new ContentValues();
        values.put("_id", 0);
        values.put("temp_unit", temp_unit);
        values.put("wind_unit", wind_unit);
        values.put("pressure_unit", pres_unit);
        values.put("precipitation_unit", precip_unit);
        values.put("wifi_only_update", 0);
        values.put("update_freq", 60);
        db.insert("settings", null, values);

        try {
            // Clearing is needed so the settings keys are not carried into the locations insert.
            values.clear();
            // _id 0 is set explicitly despite AUTOINCREMENT, so the default location has the id
            // that loc_id 0 refers to.
            values.put("_id", 0);
            values.put("city", "---");
            db.insert("locations", null, values);
        } catch (Exception ex) {
        }
    }
}
