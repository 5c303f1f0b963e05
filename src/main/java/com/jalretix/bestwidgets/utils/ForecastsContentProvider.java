/*
 * Maps the five content paths onto database tables and turns an id path into a WHERE clause before
 * passing query, insert, update and delete to the helper's database. UriMatcher codes come in
 * pairs per path, so code / 2 indexes both PATHS and TABLES, and code % 2 tells whether the URI
 * ends in an id. selection and selectionArgs are derived from the same URI, so the id placeholder
 * and its argument line up.
 */
package com.jalretix.bestwidgets.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves content://com.jalretix.bestwidgets/{appwidgets,forecasts,longtermforecasts,locations,settings}
 * from the database of DatabaseHelper. A path without an id addresses the whole table; with an id it
 * addresses the row of that _id, but forecasts/# and longtermforecasts/# address all rows of that location.
 */
public class ForecastsContentProvider extends ContentProvider {
    /**
     * PATHS and TABLES are parallel: entry i of one goes with entry i of the other, so their order
     * must stay the same. An appended path gets the next pair of codes.
     */
    private static final String[] PATHS = {"appwidgets", "forecasts", "longtermforecasts", "locations", "settings"};
    private static final String[] TABLES = {"appwidgets", "forecasts", "longterm_forecasts", "locations", "settings"};
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // even codes address a table, odd codes an id in it
        for (int i = 0; i < PATHS.length; i++) {
            // Codes per path: appwidgets 0/1, forecasts 2/3, longtermforecasts 4/5, locations 6/7,
            // settings 8/9.
            uriMatcher.addURI("com.jalretix.bestwidgets", PATHS[i], i * 2);
            uriMatcher.addURI("com.jalretix.bestwidgets", PATHS[i] + "/#", i * 2 + 1);
        }
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    private int match(Uri uri) {
        int code = uriMatcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so an unknown path throws here before any table is indexed.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private String selection(Uri uri, String selection) {
        int code = match(uri);
        if (code % 2 == 0) {
            return selection;
        }
        // Codes 3 and 5 are forecasts/# and longtermforecasts/#, whose number is a location id.
        // Example: forecasts/7 with "day=?" gives "loc_id=? AND (day=?)". The caller's clause is
        // parenthesised so an OR inside it cannot escape the id filter.
        String idColumn = (code == 3 || code == 5) ? "loc_id=?" : "_id=?";
        return TextUtils.isEmpty(selection) ? idColumn : idColumn + " AND (" + selection + ")";
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) % 2 == 0) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id goes first because its placeholder leads the clause built by selection:
        // forecasts/7 with ["d"] becomes ["7", "d"].
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a caller's order, rows come back by ascending _id.
        return databaseHelper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder == null ? "_id ASC" : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, with or without an id, reports the dir type of its path.
        return "vnd.android.cursor.dir/vnd.com.jalretix.bestwidgets." + PATHS[match(uri) / 2];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insert(TABLES[match(uri) / 2], null, values);
        // The database's insert gives -1 on failure, which becomes a null URI. Otherwise the new
        // row id is appended, and callers read it back with ContentUris.parseId.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return databaseHelper.getWritableDatabase().delete(TABLES[match(uri) / 2], selection(uri, selection),
                selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return databaseHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
    }
}
