/*
 * Starts a weather update job, with job id 1000, when the update alarm fires. It skips this while
 * UpdateService's static isUpdating flag shows a run in progress.
 */
package com.jalretix.bestwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UpdateService.isUpdating)
            JobIntentService.enqueueWork(context, UpdateService.class, 1000, new Intent(context, UpdateService.class));
    }
}
