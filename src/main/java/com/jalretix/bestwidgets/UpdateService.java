/*
 * Runs one weather refresh per queued job and schedules the next. onHandleWork sets the static
 * isUpdating flag, reads the optional location and force extras, calls run and then waits on a
 * latch. run either starts a location lookup or launches a background task. Once called,
 * performUpdate reads the settings row, decides whether a refresh is due and allowed, and stores
 * the forecast and status. It then arms the next UPDATE_ALARM to UpdateReceiver, clears isUpdating
 * and releases the latch.
 */
package com.jalretix.bestwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretix.bestwidgets.utils.ForecastLoader;
import com.jalretix.bestwidgets.utils.LocationFinder;
import com.jalretix.bestwidgets.utils.SettingsContract;
import com.jalretix.bestwidgets.utils.WeatherException;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class UpdateService extends JobIntentService implements Runnable {

    // Checks if the service is currently running or not
    public static boolean isUpdating = false;

    /**
     * Order matters: performUpdate reads these columns by index 0, 1 and 2.
     */
    private static final String[] queryColumns = {"update_freq", "wifi_only_update", "lastUpdated"};

    // The delay between forecast updates
    private long updateIntervalMs = 60000;

    // The requested location id
    private int locationId = -1;

    // If true forces the sync without check time
    private boolean forceUpdate = false;

    // Counted down by performUpdate, so that a work item ends only when its update has run
    private CountDownLatch updateDone;

    @Override
    protected void onHandleWork(Intent intent) {
        // Set service is running
        isUpdating = true;

        // Set flags
        if (intent.getAction() != null && intent.getAction().equals(UpdateService.class.getName())) {
            // Extras are read only for intents whose action is this class's name. The intent from
            // UpdateReceiver has no action, so these fields keep their current values.
            locationId = intent.getIntExtra("LOCATION_ID", -1);
            forceUpdate = intent.getBooleanExtra("FORCE", false);
        }

        // Each work item gets a new latch. The wait keeps onHandleWork, and so the job, from
        // ending until performUpdate counts it down. An interrupt ends the wait without a message.
        updateDone = new CountDownLatch(1);
        run();
        try {
            updateDone.await();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        // Check if location is enabled
        if (isLocationEnabled()) {
            final UpdateServiceLocationListener locationListener = new UpdateServiceLocationListener(this);
            final LocationFinder finder = new LocationFinder();

            // Request the current location; without permission or providers update without it
            if (!finder.start(UpdateService.this, locationListener, null))
                new UpdateServiceLocationTask(this).execute();
        } else {
            // Otherwise run the update in a background task
            new UpdateServiceLocationTask(this).execute();
        }
    }

    // checks if location is available
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // True when either the network or the GPS provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Checks if the current connection allows an update
    private boolean isConnectionAllowed(boolean wifiOnly) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // The condition holds when there is no network, when wifi isn't required, or when the
        // network is wifi. In that case the result is whether a network exists and is connected;
        // otherwise the result is false. So no network gives false, and wifi-only on mobile data
        // gives false even when connected.
        return networkInfo == null || !wifiOnly || networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                ? networkInfo != null && networkInfo.isConnected() : false;
    }

    // Perform weather data update
    final void performUpdate() {
        Cursor cursor = null;

        long lastUpdated = 0;

        boolean doUpdate = true;
        boolean updateAllowed = true;

        try {
            cursor = getContentResolver().query(SettingsContract.CONTENT_URI, queryColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Get update interval
                updateIntervalMs = cursor.getInt(0) * 60000L;
                // Get the last time the data was updated
                lastUpdated = cursor.getLong(2);

                // Is update allowed
                updateAllowed = isConnectionAllowed(cursor.getInt(1) == 1);
                // An update is due when a location was requested, when it is forced, or when the
                // interval has passed. With update_freq 30 the interval is 1,800,000 ms, so
                // lastUpdated 1,000,000 makes it due from time 2,800,000. If the query returns no
                // row, both flags stay true.
                doUpdate = locationId != -1 || forceUpdate || updateIntervalMs + lastUpdated <= System.currentTimeMillis();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        boolean hasUpdated = false;
        // Update forecast if permitted
        if (updateAllowed && doUpdate) {
            try {
                // Only WeatherException is caught here. A failed load leaves hasUpdated false,
                // which leads to the one-minute retry below.
                ForecastLoader.saveForecast(UpdateService.this, locationId);
                hasUpdated = true;
            } catch (WeatherException we) {
                // Call another attempt in 1 minute
                hasUpdated = false;
            }
        }

        // If updated update the status
        ContentValues values = new ContentValues();
        // lastUpdated is written only on success, so failed attempts don't push the next due time
        // back.
        if (hasUpdated) {
            values.put("update_status", 1);
            values.put("lastUpdated", System.currentTimeMillis());
        } else
            values.put("update_status", 0);
        getContentResolver().update(SettingsContract.CONTENT_URI, values, null, null);

        // Register update alarm
        if (updateIntervalMs > 0) {
            int updateType;
            Calendar wakeTime = Calendar.getInstance();

            // On success, the next run is one interval ahead with RTC_WAKEUP, and every widget is
            // redrawn with the new data.
            if (hasUpdated) {
                wakeTime.setTimeInMillis(System.currentTimeMillis() + updateIntervalMs);
                updateType = AlarmManager.RTC_WAKEUP;
                TimeReceiver.updateAllWidgets(this);

            } else

                // If the update failed retry
                if (doUpdate) {
                    // A due update that failed, or wasn't allowed on this connection, is retried
                    // in 60 seconds. RTC waits until the device is awake.
                    wakeTime.setTimeInMillis(System.currentTimeMillis() + 60000);
                    updateType = AlarmManager.RTC;

                } else {
                    // Not due yet: wake when it falls due, for example 1,000,000 + 1,800,000 =
                    // 2,800,000.
                    wakeTime.setTimeInMillis(lastUpdated + updateIntervalMs);
                    updateType = AlarmManager.RTC;
                }

            long updateTime = wakeTime.getTimeInMillis();

            Intent updateIntent = new Intent(UpdateService.this, UpdateReceiver.class);
            updateIntent.setAction("UPDATE_ALARM");
            // Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // alarm replaces the pending one.
            PendingIntent updateOperation = PendingIntent.getBroadcast(UpdateService.this, 1000, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (hasUpdated) {
                AlarmManagerCompat.setExact(am, updateType, updateTime, updateOperation);
                // Receivers of the local "update-happened" broadcast hear of it only after a
                // successful refresh.
                notifyUpdateHappened();
            } else
                AlarmManagerCompat.setExact(am, updateType, updateTime, updateOperation);
        }

        stopSelf();

        // isUpdating is cleared and the latch released last, after the alarm is armed. Until then
        // UpdateReceiver enqueues no new work.
        isUpdating = false;
        updateDone.countDown();
    }

    private void notifyUpdateHappened() {
        Intent intent = new Intent("update-happened");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
