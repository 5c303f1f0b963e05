/*
 * Writes the activity's six weather settings back to the settings provider as row 0, then closes
 * the activity with RESULT_OK. A saving dialog is shown before the background write and dismissed
 * after it. Any exception from building or sending the update is caught, so the activity finishes
 * with RESULT_OK whether or not the write took effect.
 */
package com.jalretix.bestwidgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalretix.bestwidgets.utils.SettingsContract;

/**
 * This task saves the settings into the database before the activity closes
 */
class WeatherConfigSaveTask extends AsyncTask<Void, Void, Void> {

    final private ActivityWeatherConfig activity;

    WeatherConfigSaveTask(ActivityWeatherConfig instance) {
        activity = instance;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = ProgressDialog.show(activity, "", activity
                .getString(R.string.conf_saving));
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentValues cv = new ContentValues();

        try {
            // Keys here are column names, while the load side reads by position through prefKeys,
            // so both must name the same six columns.
            cv.put("_id", 0);
            cv.put("temp_unit", activity.tempUnit);
            cv.put("wind_unit", activity.windUnit);
            cv.put("pressure_unit",
                    activity.pressureUnit);
            cv.put("precipitation_unit",
                    activity.precUnit);
            cv.put("wifi_only_update", activity.wifiOnly);
            cv.put("update_freq", activity.updateFreq);

            ContentResolver cr = activity.getContentResolver();
            cr.update(SettingsContract.CONTENT_URI, cv, null, null);

        } catch (Exception e) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        // Runs on the main thread after the write, so finish is called only once doInBackground
        // has returned.
        closeWithResult();
    }

    private void closeWithResult() {
        Intent resultIntent = new Intent();
        // The result intent carries no extras; the caller learns only that the screen closed with
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK, resultIntent);

        activity.finish();
    }
}
