/*
 * Keeps the time shown on home-screen widgets current while the service runs. onCreate registers
 * two broadcast receivers for clock, time-zone, time, locale and date broadcasts, and onDestroy
 * unregisters the same two objects. checkTimeChanged compares the current hour and minute with the
 * static cache and calls updateAllWidgets only when either differs. updateAllWidgets walks the
 * seven provider classes in turn and pushes freshly built RemoteViews to every placed instance of
 * each.
 */
package com.jalretix.bestwidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jalretix.bestwidgets.utils.WidgetUris;
import com.jalretix.bestwidgets.widgets.Widget2x1;
import com.jalretix.bestwidgets.widgets.Widget4x1;
import com.jalretix.bestwidgets.widgets.Widget4x2;
import com.jalretix.bestwidgets.widgets.Widget4x4;
import com.jalretix.bestwidgets.widgets.Widget5x1;
import com.jalretix.bestwidgets.widgets.Widget5x2;
import com.jalretix.bestwidgets.widgets.Widget6x2;

import java.util.Calendar;

/**
 * The background service to monitor the system clock, and update the time widgets when the time
 * changes.
 */
public class TimeService extends Service {
    /**
     * Static filter for clock ticks, time zone changes and time changes
     */
    private final static IntentFilter timeTickFilter;

    /**
     * Static filter for locale changes and date changes
     */
    private final static IntentFilter dateChangeFilter;

    /**
     * Local storage for the current hour of the day
     */
    public static int hour = -1;

    /**
     * Local storage for the current minute in the hour
     */
    public static int minute = -1;

    /**
     * System broadcast receiver for system time changes.
     */
    private final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

    /**
     * System broadcast receiver for system date changes.
     */
    private final BroadcastReceiver dateChangeReceiver = new DateChangeReceiver(this);

    static {
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, so this filter is
        // registered in onCreate rather than declared statically.
        timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Locale and date changes get their own filter so that a separate receiver handles them
        // apart from the per-minute ticks.
        dateChangeFilter = new IntentFilter();
        dateChangeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        dateChangeFilter.addAction(Intent.ACTION_DATE_CHANGED);
    }

    /**
     * Check whether the values of the minute and hour of today have been changed since the last
     * update, and update the widgets if they have.
     * @param context The context used to update the widgets
     */
    final void checkTimeChanged(final Context context) {
        // HOUR_OF_DAY gives 0 to 23, in the default time zone and locale of the device.
        int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int thisMin = Calendar.getInstance().get(Calendar.MINUTE);
        // Both cached fields start at -1, so the first check after the process starts always
        // refreshes. A cached 9:59 with a current 10:00 differs in both fields and triggers an
        // update; a second tick within the same minute changes nothing and returns without work.
        if (hour != thisHour || minute != thisMin) {
            // Widgets are redrawn before the cache is written, so if the update throws, the old
            // values stay and the next check tries again.
            updateAllWidgets(context);
            hour = thisHour;
            minute = thisMin;
            hour = thisHour;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both receivers stay registered for the lifetime of the service, and each holds a
        // reference to this service.
        registerReceiver(timeTickReceiver, timeTickFilter);
        registerReceiver(dateChangeReceiver, dateChangeFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver must be unregistered exactly once, matching its registration in onCreate;
        // unregistering one that is not registered throws IllegalArgumentException.
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(dateChangeReceiver);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Every start request re-checks the clock, so starting the service again in the same
        // minute only repeats the cheap comparison.
        checkTimeChanged(this);
        // The restart behaviour is left to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Update all time-related widgets. This is used to auto-update the time in the widgets when the
     * system time is changed.
     *
     * @param context The context used to update the widgets
     */
    public static void updateAllWidgets(final Context context) {
        // The method is static, so any component with a Context can force a full redraw without
        // the cached time being touched.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Only IDs bound to this provider class are returned, and the loop is skipped when there
        // are none.
        int[] appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget2x1.class));
        for (int appWidgetId : appWidgetIds) {
            // The content URI is WIDGET_URI with the widget ID appended as a last path segment; an
            // ID of 42 yields a URI ending in /42, which tells buildRemoteViews which instance it
            // is drawing.
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            // Info is null when the ID no longer maps to a placed widget, so that ID is skipped.
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            // The provider name is checked again before building, so views are only built by the
            // matching class.
            if (info.provider.getClassName().equals(Widget2x1.class.getName())) {
                updateViews = Widget2x1.buildRemoteViews(context, widgetUri, null);
            }
            // When no views were built, the widget is left as it is instead of being pushed an
            // empty update.
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // The same lookup, build and push steps repeat for the 4x1 provider.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x1.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget4x1.class.getName())) {
                updateViews = Widget4x1.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // Repeated for the 4x2 provider.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget4x2.class.getName())) {
                updateViews = Widget4x2.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // Repeated for the 4x4 provider.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget4x4.class.getName())) {
                updateViews = Widget4x4.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // Repeated for the 5x1 provider.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget5x1.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget5x1.class.getName())) {
                updateViews = Widget5x1.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // Repeated for the 5x2 provider.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget5x2.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget5x2.class.getName())) {
                updateViews = Widget5x2.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
        // Repeated for the 6x2 provider; adding a new widget size needs another block like this
        // one.
        appWidgetIds =
                widgetManager.getAppWidgetIds(new ComponentName(context, Widget6x2.class));
        for (int appWidgetId : appWidgetIds) {
            Uri widgetUri =
                    ContentUris.withAppendedId(WidgetUris.WIDGET_URI, appWidgetId);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                continue;
            }
            RemoteViews updateViews = null;
            if (info.provider.getClassName().equals(Widget6x2.class.getName())) {
                updateViews = Widget6x2.buildRemoteViews(context, widgetUri, null);
            }
            if (updateViews != null) {
                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
    }
}
