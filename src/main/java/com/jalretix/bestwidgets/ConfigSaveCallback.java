/*
 * Handles a dialog's buttons for ActivityConfig. The negative path works on the activity's six
 * theme-name fields. Each non-empty name whose folder under the external themes directory is gone
 * is blanked. The names are written back to the widget's content row only if one changed. The
 * widget's views are then rebuilt from that row, and the activity finishes in every case.
 */
package com.jalretix.bestwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Environment;
import android.widget.RemoteViews;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import java.io.File;

/**
 * onPositive saves the configuration. onNegative drops theme references whose files are gone, rebuilds the widget
 * and finishes the activity.
 */
class ConfigSaveCallback extends MaterialDialog.ButtonCallback {

    final ActivityConfig activity;

    ConfigSaveCallback(ActivityConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        activity.saveConfig();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {

        // If a theme was loaded, clear the theme parts whose files are missing
        if (activity.themeLoaded) {
            // Set once any theme field is blanked. It gates the content update, so the stored row
            // is touched only when a name was dropped.
            boolean apply = false;

            // Path to themes
            String path = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/files/themes/";

            // Check if the theme files exist
            if (!activity.backgroundTheme.equals("") && !new File(path + "bkg/" + activity.backgroundTheme, ".").exists()) {
                apply = true;
                activity.backgroundTheme = "";
            }
            if (!activity.clockTheme.equals("") && !new File(path + "cbg/" + activity.clockTheme, ".").exists()) {
                apply = true;
                activity.clockTheme = "";
            }
            if (!activity.clockNumbersTheme.equals("") && !new File(path + "nmb/" + activity.clockNumbersTheme, ".").exists()) {
                apply = true;
                activity.clockNumbersTheme = "";
            }
            if (!activity.weatherIconsTheme.equals("") && !new File(path + "wth/" + activity.weatherIconsTheme, ".").exists()) {
                apply = true;
                activity.weatherIconsTheme = "";
            }
            if (!activity.batteryTheme.equals("") && !new File(path + "bat/" + activity.batteryTheme, ".").exists()) {
                apply = true;
                activity.batteryTheme = "";
            }
            if (!activity.fontTheme.equals("") && !new File(path + "fnt/" + activity.fontTheme, ".").exists()) {
                apply = true;
                activity.fontTheme = "";
            }

            // Apply changes to widget
            if (apply) {
                try {
                    // Writes all six names, not only the cleared ones, to the row at the
                    // activity's intent data URI. A failing update is dropped, and the rebuild
                    // below still runs.
                    ContentValues values = new ContentValues();
                    values.put("background", activity.backgroundTheme);
                    values.put("clock", activity.clockTheme);
                    values.put("clock_numbers", activity.clockNumbersTheme);
                    values.put("weather_icons", activity.weatherIconsTheme);
                    values.put("battery", activity.batteryTheme);
                    values.put("font", activity.fontTheme);
                    activity.getContentResolver().update(activity.getIntent().getData(), values, null, null);
                } catch (Exception e) {
                    // Ignored
                }
            }

            // Update the widget
            // widgetSize has to equal one of the seven size names; a value that matches none
            // rebuilds nothing.
            RemoteViews views = WidgetHelper.buildWidgetViews(activity, activity.widgetSize,
                    ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, activity.appWidgetId), null);
            // A null result leaves the placed widget as it was. The rebuild happens whenever a
            // theme was loaded, even if no field changed.
            if (views != null)
                AppWidgetManager.getInstance(activity).updateAppWidget(activity.appWidgetId, views);
        }

        // Exit activity
        activity.finish();
    }

}
