/*
 * Saves the configuration to the widgets provider and then refreshes the widget. Before the
 * background work starts, the interaction mode is derived from which interaction packages are set,
 * and a progress dialog opens. The background step clears theme names whose folders are missing,
 * writes one row keyed by the widget id, resets the time receiver and broadcasts an update to the
 * widget's provider class. Finally, onPostExecute closes the dialog and calls
 * config.finishAfterSave.
 */
package com.jalretix.bestwidgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.widgets.Widget2x1;
import com.jalretix.bestwidgets.widgets.Widget4x1;
import com.jalretix.bestwidgets.widgets.Widget4x2;
import com.jalretix.bestwidgets.widgets.Widget4x4;
import com.jalretix.bestwidgets.widgets.Widget5x1;
import com.jalretix.bestwidgets.widgets.Widget5x2;
import com.jalretix.bestwidgets.widgets.Widget6x2;

import java.io.File;

/**
 * Internal worker class for saving widget configuration in database and updating widgets
 * once the settings have been saved. A progress dialog shows until all is done.
 */
public class SaveConfigTask extends AsyncTask<Void, Void, Void> {

    final ActivityConfig config;

    public SaveConfigTask(ActivityConfig config) {
        this.config = config;
    }

    /**
     * Sets the interaction mode, one of the following:
     * 0 - no interactions, 1 - only clock interaction, 2 - only date interaction, 3 - both.
     */
    @Override
    protected void onPreExecute() {
        // An empty package name counts as unset; for example, a date app with no clock app gives
        // 2.
        if (!config.clockInteraction.contentEquals("") && !config.dateInteraction.contentEquals(""))
            config.interactions = 3;
        else if (!config.dateInteraction.contentEquals(""))
            config.interactions = 2;
        else if (!config.clockInteraction.contentEquals(""))
            config.interactions = 1;
        else
            config.interactions = 0;

        // The dialog is kept on config so onPostExecute can dismiss it.
        config.progressDialog = ProgressDialog.show(config, "", config.getString(R.string.conf_saving));
    }

    /** Writes values to app widgets database */
    @Override
    protected Void doInBackground(Void... unused) {
        // A theme name is kept only if its folder exists under the app's external themes
        // directory, in the subfolder for its kind; otherwise it is saved as an empty string.
        final String skinsFolder = Environment.getExternalStorageDirectory() + "/Android/data/" + config.getPackageName() + "/files/themes/";
        if (!config.backgroundTheme.equals(""))
            if (!new File(skinsFolder + "bkg/" + config.backgroundTheme, ".").exists())
                config.backgroundTheme = "";
        if (!config.clockTheme.equals(""))
            if (!new File(skinsFolder + "cbg/" + config.clockTheme, ".").exists())
                config.clockTheme = "";
        if (!config.clockNumbersTheme.equals(""))
            if (!new File(skinsFolder + "nmb/" + config.clockNumbersTheme, ".").exists())
                config.clockNumbersTheme = "";
        if (!config.weatherIconsTheme.equals(""))
            if (!new File(skinsFolder + "wth/" + config.weatherIconsTheme, ".").exists())
                config.weatherIconsTheme = "";
        if (!config.batteryTheme.equals(""))
            if (!new File(skinsFolder + "bat/" + config.batteryTheme, ".").exists())
                config.batteryTheme = "";
        if (!config.fontTheme.equals(""))
            if (!new File(skinsFolder + "fnt/" + config.fontTheme, ".").exists())
                config.fontTheme = "";

        ContentValues values = new ContentValues();

        try {
            // The row is keyed by the app widget id stored in _id.
            values.put("_id", config.appWidgetId);
            values.put("loc_id", config.locationId);
            values.put("layout", config.layoutId);
            values.put("features", config.features);
            values.put("world_clock", config.worldClock);
            values.put("clock24", config.clock24);
            values.put("shortclock", config.shortClock);
            values.put("date_format", config.dateFormat);
            values.put("interactions", config.interactions);
            values.put("clock_interaction", config.clockInteraction);
            values.put("date_interaction", config.dateInteraction);
            values.put("background", config.backgroundTheme);
            values.put("background_transparency", config.backgroundTransparency);
            values.put("clock_animation", config.clockAnimation);
            values.put("clock", config.clockTheme);
            values.put("clock_transparency", config.clockTransparency);
            values.put("clock_numbers", config.clockNumbersTheme);
            values.put("weather_icons", config.weatherIconsTheme);
            values.put("battery", config.batteryTheme);
            values.put("color", config.textColor);
            values.put("font", config.fontTheme);
            values.put("widget_lock", config.widgetLock);
            // The boolean is stored as 1 or 0, and LoadSettingsTask turns shadow on only when that
            // column reads 1.
            values.put("shadow", config.shadowEnabled ? 1 : 0);

            ContentResolver res = config.getContentResolver();

            // A new widget's row is inserted together with keyguard. An edit updates the row at
            // the intent's data URI, the same URI that LoadSettingsTask reads, and leaves keyguard
            // out of the values.
            if (!config.isEdit) {
                values.put("keyguard", config.keyguard);
                res.insert(AppWidgetsContract.CONTENT_URI, values);
            } else {
                res.update(config.getIntent().getData(), values, null, null);
            }

            // Configuration is saved, send an update to the widget
            String widgetName = "com.jalretix.bestwidgets.widgets." + config.widgetSize;
            Class<?> widgetClass = null;
            try {
                // The provider class is looked up by name from widgetSize, so Widget4x2 resolves
                // to com.jalretix.bestwidgets.widgets.Widget4x2.
                widgetClass = Class.forName(widgetName);
            } catch (ClassNotFoundException e) { }
            Intent updateIntent = new Intent(config, widgetClass);
            updateIntent.putExtra("ID", config.appWidgetId);

            // Reset the time receiver's last values and refresh all widgets
            TimeReceiver.lastHour = -1;
            TimeReceiver.lastMinute = -1;
            TimeReceiver.updateAllWidgets(config);

            // Sizes 4x2, 4x4 and 5x1 get their refreshAction and the others get their
            // updateAction; a size that matches none of these checks sends the intent with no
            // action.
            if (config.widgetSize.contentEquals("Widget2x1"))
                updateIntent.setAction(Widget2x1.updateAction);
            if (config.widgetSize.contentEquals("Widget4x1"))
                updateIntent.setAction(Widget4x1.updateAction);
            if (config.widgetSize.contentEquals("Widget4x2"))
                updateIntent.setAction(Widget4x2.refreshAction);
            if (config.widgetSize.contentEquals("Widget4x4"))
                updateIntent.setAction(Widget4x4.refreshAction);
            if (config.widgetSize.contentEquals("Widget5x1"))
                updateIntent.setAction(Widget5x1.refreshAction);
            if (config.widgetSize.contentEquals("Widget5x2"))
                updateIntent.setAction(Widget5x2.updateAction);
            if (config.widgetSize.contentEquals("Widget6x2"))
                updateIntent.setAction(Widget6x2.updateAction);
            config.sendBroadcast(updateIntent);

            // Clearing settingsLoaded lets a later LoadSettingsTask run read the theme columns
            // again.
            config.settingsLoaded = false;
            // RESULT_OK is set only after the write and the broadcast; any exception in this block
            // skips it.
            config.setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
        }
        return null;
    }

    /** Closes the progress dialog and finishes the configuration */
    @Override
    protected void onPostExecute(Void unused) {
        if (config.progressDialog != null)
            config.progressDialog.dismiss();

        // finishAfterSave runs whether or not the save reached RESULT_OK.
        config.finishAfterSave();
    }


}
