package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.themes.OnlineThemeAdapter;

import java.net.URLEncoder;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeListTask picker;
    final OnlineThemeAdapter catalog;

    ThemeItemClickListener(ThemeListTask picker, OnlineThemeAdapter catalog) {
        this.picker = picker;
        this.catalog = catalog;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        picker.activity.pendingSkin = parent.getItemAtPosition(position).toString();

        try {
            String url = ThemeListTask.hostUrl + "themes2/" + picker.activity.themeFolders[picker.activity.themeType] + URLEncoder.encode(picker.activity.pendingSkin + ".png", "UTF-8").replace("+", "%20");
            if (picker.beta) {
                url = ThemeListTask.hostUrl + "themes2beta/" + picker.activity.themeFolders[picker.activity.themeType] + URLEncoder.encode(picker.activity.pendingSkin + ".png", "UTF-8").replace("+", "%20");
            }

            if (catalog.installedUrls != null && catalog.installedUrls.contains(url)) {
                //don't download it again...
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(picker.activity);
                builder.title(picker.activity.getString(R.string.thememanager));
                builder.content(picker.activity.pendingSkin);
                builder.positiveText(R.string.themeDialogDload);
                builder.negativeText(R.string.themeDialogCancel);
                builder.callback(new ThemeDownloadDialogCallback(this));

                picker.activity.dialog = builder.build();
                picker.activity.dialog.show();
            }
        } catch (Exception e) {
            //fail silently
        }
    }
}
