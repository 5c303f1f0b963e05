/*
 * Receives connectivity broadcasts and shows or hides a status banner with slide animations. On
 * each broadcast it checks the active network itself instead of reading the intent. When the
 * network is connected, updates are enabled and UpdateService.isUpdating is false, it queues
 * UpdateService work for location 0. The static isNetworkAvailable check can also be called
 * without a receiver.
 */
package com.jalretix.bestwidgets.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jalretix.bestwidgets.R;
import com.jalretix.bestwidgets.UpdateService;

public class NetworkReceiver extends BroadcastReceiver {
    private RelativeLayout statusBar;
    private Animation slideIn;
    private Animation slideOut;
    /**
     * Only the three-argument constructor sets this, so the two-argument form never starts
     * updates.
     */
    private boolean updateEnabled = false;

    public NetworkReceiver(Context context, RelativeLayout statusBar) {
        this.statusBar = statusBar;

        slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_topbottom);
        slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_topbottom);
    }

    public NetworkReceiver(Context context, RelativeLayout statusBar, boolean updateEnabled) {
        this.statusBar = statusBar;
        this.updateEnabled = updateEnabled;
        slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_topbottom);
        slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_topbottom);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isNetworkAvailable(context);

        // The banner is updated on every broadcast, even when no update is queued.
        updateBanner(connected);
        // start an update once the network is available again
        if (connected && updateEnabled && !UpdateService.isUpdating) {
            Intent msgIntent = new Intent(context, UpdateService.class);
            // The action is the service's class name, and LOCATION_ID 0 selects the default
            // location.
            msgIntent.setAction(UpdateService.class.getName());
            msgIntent.putExtra("LOCATION_ID", 0);
            // 1000 is the job id
            JobIntentService.enqueueWork(context, UpdateService.class, 1000, msgIntent);
        }
    }

    /**
     * With no connection the banner is made visible and slides in; with a connection the slide-out
     * starts and the banner is set to GONE.
     */
    private void updateBanner(boolean connected) {
        if (!connected) {
            statusBar.setVisibility(View.VISIBLE);
            statusBar.startAnimation(slideIn);
        } else {
            statusBar.startAnimation(slideOut);
            statusBar.setVisibility(View.GONE);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is false when no network is active, as well as when the active network is not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); //may be null or disconnected

        return activeNetwork != null && activeNetwork.isConnected();
    }
}
