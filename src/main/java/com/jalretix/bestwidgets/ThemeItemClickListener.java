/*
 * Handles a tap in the online theme list: it remembers the tapped skin name, builds its preview
 * image address and, unless that address is already installed, asks whether to download it. The
 * pending name is kept on the activity for the download callback.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.themes.OnlineThemeAdapter;

import java.net.URLEncoder;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeListTask listTask;
    final OnlineThemeAdapter catalog;

    ThemeItemClickListener(ThemeListTask listTask, OnlineThemeAdapter catalog) {
        this.listTask = listTask;
        this.catalog = catalog;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // pendingSkin must be set first; the download callback reads it when the user confirms.
        listTask.activity.pendingSkin = parent.getItemAtPosition(position).toString();

        try {
            // Unlike the download address, .png is encoded along with the name, which leaves it
            // unchanged since dots are not encoded; spaces become %20, so My Theme gives
            // My%20Theme.png.
            String url = ThemeListTask.hostUrl + "themes2/" + listTask.activity.themeFolders[listTask.activity.themeType] + URLEncoder.encode(listTask.activity.pendingSkin + ".png", "UTF-8").replace("+", "%20");
            if (listTask.beta) {
                url = ThemeListTask.hostUrl + "themes2beta/" + listTask.activity.themeFolders[listTask.activity.themeType] + URLEncoder.encode(listTask.activity.pendingSkin + ".png", "UTF-8").replace("+", "%20");
            }

            // A match in installedUrls, when that set exists, means no dialog is shown.
            if (catalog.installedUrls != null && catalog.installedUrls.contains(url)) {
                //don't download it again...
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(listTask.activity);
                builder.title(listTask.activity.getString(R.string.thememanager));
                builder.content(listTask.activity.pendingSkin);
                builder.positiveText(R.string.themeDialogDload);
                builder.negativeText(R.string.themeDialogCancel);
                builder.callback(new ThemeDownloadDialogCallback(this));

                listTask.activity.dialog = builder.build();
                listTask.activity.dialog.show();
            }
        } catch (Exception e) {
            //fail silently
        }
    }
}
