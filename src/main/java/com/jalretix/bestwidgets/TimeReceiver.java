/*
 * Keeps the clock widgets current with a self-renewing one-minute alarm. Each alarm broadcast
 * reaches onReceive. It compares the current hour and minute with the static lastHour and
 * lastMinute and rebuilds every placed widget of the seven sizes when they differ. It then
 * schedules the next broadcast for the start of the following minute. The static fields are shared
 * by all receiver instances in the process, and updateAllWidgets is also called by UpdateService
 * after a successful weather refresh. hasWidgets reports whether any widget remains placed, and
 * getAlarmIntent gives the one operation used to schedule or cancel the alarm.
 */
package com.jalretix.bestwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.AlarmManagerCompat;
import android.widget.RemoteViews;

import com.jalretix.bestwidgets.utils.AppWidgetsContract;
import com.jalretix.bestwidgets.widgets.Widget2x1;
import com.jalretix.bestwidgets.widgets.Widget4x1;
import com.jalretix.bestwidgets.widgets.Widget4x2;
import com.jalretix.bestwidgets.widgets.Widget4x4;
import com.jalretix.bestwidgets.widgets.Widget5x1;
import com.jalretix.bestwidgets.widgets.Widget5x2;
import com.jalretix.bestwidgets.widgets.Widget6x2;

import java.util.Calendar;

public class TimeReceiver extends BroadcastReceiver {

    // Store current time to compare to minute to avoid refreshing when seconds change
    public static int lastHour = -1;
    /**
     * Both fields start at -1, which no clock value equals, so the first broadcast after the
     * process starts always refreshes. The hour is compared too because after a long gap the
     * minute alone can match, as with 10:42 and 11:42.
     */
    public static int lastMinute = -1;

    // Check if minutes had changed
    private void checkTimeChanged(Context context) {

        // HOUR_OF_DAY runs 0-23, so 9:05 and 21:05 are told apart.
        int newHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int newMinute = Calendar.getInstance().get(Calendar.MINUTE);

        // Check if time had changed
        if (lastHour != newHour || lastMinute != newMinute) {

            // Refresh all Widgets
            updateAllWidgets(context);

            // Update time values
            lastHour = newHour;
            lastMinute = newMinute;
            lastHour = newHour;
        }
    }

    // Update all widget
    public static void updateAllWidgets(Context context) {
        // Set view
        RemoteViews views;
        // Check all widgets of the same type
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Widget 2x1
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget2x1.class));
        // When no widget of this size is placed, the id array is empty and the loop does nothing.
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            // Info is null for an id the manager no longer knows. Such ids are skipped rather than
            // updated.
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                // Confirms the id belongs to this provider class before using its builder.
                // Otherwise views stays null and nothing is sent.
                if (widgetInfo.provider.getClassName().equals(Widget2x1.class.getName())) {
                    // The widget id is appended to the contract URI, so id 17 gives CONTENT_URI/17
                    // and the builder reads that widget's own row. The third argument is passed as
                    // null here.
                    views = Widget2x1.buildViews(context, uri, null);
                }

                // A null build leaves the widget showing its previous views.
                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 4x1
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x1.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget4x1.class.getName())) {
                    views = Widget4x1.buildViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 4x2
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget4x2.class.getName())) {
                    views = Widget4x2.buildViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 4x4
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget4x4.class.getName())) {
                    // The 4x4 and 6x2 classes expose their builders under other names,
                    // buildRemoteViews and createViews. They get the same per-widget URI and null
                    // argument as the other sizes.
                    views = Widget4x4.buildRemoteViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 5x1
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget5x1.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget5x1.class.getName())) {
                    views = Widget5x1.buildViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 5x2
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget5x2.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget5x2.class.getName())) {
                    views = Widget5x2.buildViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }

        // Widget 6x2
        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget6x2.class));
        for (int widgetId : allWidgetIds) {

            // Content URI
            Uri uri = ContentUris.withAppendedId(AppWidgetsContract.CONTENT_URI, widgetId);
            AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widgetInfo != null) {

                views = null;
                if (widgetInfo.provider.getClassName().equals(Widget6x2.class.getName())) {
                    views = Widget6x2.createViews(context, uri, null);
                }

                if (views != null)
                    appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    /**
     * The refresh runs before the rescheduling. The exact alarm fires only once, so the
     * rescheduling here is what keeps the minute ticks coming; without it the clocks would stop
     * advancing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh the widgets if the minute changed
        checkTimeChanged(context);
        // Schedule the next alarm in one minute
        scheduleNextAlarm(context);
    }

    // The minute alarm's operation; the widgets cancel it when the last one is removed
    public static PendingIntent getAlarmIntent(Context context) {
        // An explicit intent to this receiver with action TIME_ALARM and request code 1001.
        // FLAG_UPDATE_CURRENT returns the same PendingIntent for equal intents. Scheduling again
        // therefore replaces the pending alarm instead of adding a second one, and cancelling with
        // it reaches that alarm.
        Intent intent = new Intent(context, TimeReceiver.class);
        intent.setAction("TIME_ALARM");
        return PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Whether a widget of any size is still placed: one minute alarm serves them all
    public static boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {Widget2x1.class, Widget4x1.class, Widget4x2.class, Widget4x4.class,
                Widget5x1.class, Widget5x2.class, Widget6x2.class};
        // Stops at the first size with at least one placed id. It returns false only when all
        // seven id lists are empty.
        for (Class<?> provider : providers) {
            if (appWidgetManager.getAppWidgetIds(new ComponentName(context, provider)).length > 0)
                return true;
        }
        return false;
    }

    // Set the time wakeup to see the new minutes change
    public static void scheduleNextAlarm(Context context) {

        PendingIntent pi = getAlarmIntent(context);

        Calendar now = Calendar.getInstance();
        // Rounds down to the whole minute, then adds one. At 10:41:37.250 the alarm is set for
        // 10:42:00.000, so each tick lands right at a minute change wherever the previous one ran.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.MINUTE, 1);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake a sleeping device; the alarm is delivered when it next wakes, and
        // checkTimeChanged then catches up. AlarmManagerCompat uses the exact-alarm call the
        // platform level supports.
        AlarmManagerCompat.setExact(mgr, AlarmManager.RTC, now.getTimeInMillis(), pi);
    }
}
