/*
 * Cancelling the download progress dialog calls cancel(true) on its ThemeDownloadTask, which may
 * interrupt the running background download.
 */
package com.jalretix.bestwidgets;

import android.content.DialogInterface;

 class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final ThemeDownloadTask task;

    DownloadCancelListener(ThemeDownloadTask themeDownloadTask) {
        task = themeDownloadTask;
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
