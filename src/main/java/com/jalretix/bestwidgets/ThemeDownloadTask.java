/*
 * Downloads an online theme in the background behind a cancellable progress dialog, then checks
 * whether the pending skin's folder now exists. On success it makes that theme current and marks
 * its preview URL as installed in the online adapter so the list redraws. Otherwise it shows a
 * failure toast.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.jalretix.bestwidgets.themes.OnlineThemeAdapter;

import java.io.File;
import java.util.ArrayList;

 class ThemeDownloadTask extends AsyncTask<String, Object, Exception> {
     final ActivityThemes activity;
     private OnlineThemeAdapter adapter;
     private String url;

    public ThemeDownloadTask(ActivityThemes activityThemes, OnlineThemeAdapter themeAdapter, String url) {
        activity = activityThemes;
        adapter = themeAdapter;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only while the activity is started, and cancelling it calls
        // cancel(true) on this task.
        if (activity.activityStarted) {
            activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.progress_title), activity.getString(R.string.progress_detail));
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        }
    }

    @Override
    protected Exception doInBackground(String... params) {
        Exception result = null;
        try {
            // If this throws, the URL rewrite below is skipped; otherwise the last three
            // characters are replaced, e.g. a URL ending "Neon.zip" becomes "Neon.png", matching
            // the .png entries ThemeListTask puts in installedUrls.
            activity.downloadTheme(url);
            // The preview image has the same name with a .png extension
            url = url.substring(0, url.length() - 3) + "png";
        } catch (Exception e) {
            result = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Exception exc) {
        showResult(exc);
    }

    protected void showResult(Exception exc) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // The progress dialog is dismissed even when the activity is no longer started; only the
        // toast and state updates are skipped then.
        if (!activity.activityStarted) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalretix.bestwidgets/files/themes/" + activity.themeFolders[activity.themeType] + activity.pendingSkin);
        // Success is judged by whether the folder exists, not by the exception passed in, so
        // pendingSkin must name the folder the download creates.
        if (file.isDirectory()) {
            Toast.makeText(activity, activity.getString(R.string.themedownloaded), Toast.LENGTH_SHORT).show();
            activity.skinName = activity.pendingSkin;
            activity.newSkin = true;
            if (adapter != null) {
                if (adapter.installedUrls == null) {
                    adapter.installedUrls = new ArrayList();
                }
                adapter.installedUrls.add(url);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.themefail), Toast.LENGTH_LONG).show();
    }
}
