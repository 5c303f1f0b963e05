/*
 * Download confirmation for a theme: positive builds the theme's zip address and starts
 * ThemeDownloadTask for it, negative only closes the dialog.
 */
package com.jalretix.bestwidgets;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ThemeDownloadDialogCallback extends MaterialDialog.ButtonCallback {
    final ThemeItemClickListener parent;

    ThemeDownloadDialogCallback(ThemeItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        parent.listTask.activity.dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        try {
            // The skin name is URL-encoded and spaces turned from + into %20; .zip is appended
            // after encoding, so a skin named My Theme yields My%20Theme.zip.
            String url = ThemeListTask.hostUrl + "themes2/" + parent.listTask.activity.themeFolders[parent.listTask.activity.themeType] + URLEncoder.encode(parent.listTask.activity.pendingSkin, "UTF-8").replace("+", "%20") + ".zip";
            // Beta lists use the themes2beta directory instead of themes2.
            if (parent.listTask.beta) {
                url = ThemeListTask.hostUrl + "themes2beta/" + parent.listTask.activity.themeFolders[parent.listTask.activity.themeType] + URLEncoder.encode(parent.listTask.activity.pendingSkin, "UTF-8").replace("+", "%20") + ".zip";
            }
            new ThemeDownloadTask(parent.listTask.activity, parent.catalog, url).execute();
        } catch (UnsupportedEncodingException e) {
            //fail silently
        }

        // Closed whether or not the download started.
        parent.listTask.activity.dialog.dismiss();
    }
}
