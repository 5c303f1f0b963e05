/*
 * Reads the weather settings row with id 0 from the settings provider on a background thread and
 * copies six integer columns into the activity's fields. onPreExecute shows a loading dialog,
 * doInBackground queries, and onPostExecute dismisses the dialog and calls initViews, so views are
 * set up only after the fields have been read. If the query throws or finds no row, the fields
 * keep their prior values and initViews still runs.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalretix.bestwidgets.utils.SettingsContract;

/**
 * This task loads the current settings into the UI before they are displayed
 */
class WeatherConfigLoadTask extends AsyncTask<Void, Void, Void> {

    final private ActivityWeatherConfig activity;

    WeatherConfigLoadTask(ActivityWeatherConfig instance) {
        activity = instance;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = ProgressDialog.show(activity, "", activity
                .getString(R.string.conf_loading));
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor c = null;

        ContentResolver cr = activity.getContentResolver();

        try {
            // Columns are read by position, so prefKeys must list them in the order temp, wind,
            // pressure, precipitation, Wi-Fi only, update frequency.
            c = cr.query(ContentUris.withAppendedId(
                    SettingsContract.CONTENT_URI, 0), activity.prefKeys,
                    null, null, null);

            if (c != null && c.moveToFirst()) {
                activity.tempUnit = c.getInt(0);
                activity.windUnit = c.getInt(1);
                activity.pressureUnit = c.getInt(2);
                activity.precUnit = c.getInt(3);
                activity.wifiOnly = c.getInt(4);
                activity.updateFreq = c.getInt(5);
            }
        } catch (Exception e) {

        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The null check covers a dialog that was never assigned.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        activity.initViews();
    }
}
