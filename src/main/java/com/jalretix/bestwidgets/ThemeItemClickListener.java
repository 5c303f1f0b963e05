package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.themes.ThemeAdapter;

import java.net.URLEncoder;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeListTask picker;
    final ThemeAdapter catalog;

    ThemeItemClickListener(ThemeListTask picker, ThemeAdapter catalog) {
        this.picker = picker;
        this.catalog = catalog;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        picker.activity.selectedTheme = parent.getItemAtPosition(position).toString();

        try {
            String url = "http://www.widgetstudio.example/apps/bestwidgets/themes2/" + picker.activity.themeFolders[picker.activity.themeIndex] + URLEncoder.encode(picker.activity.selectedTheme + ".png", "UTF-8").replace("+", "%20");
            if (picker.beta) {
                url = "http://www.widgetstudio.example/apps/bestwidgets/themes2beta/" + picker.activity.themeFolders[picker.activity.themeIndex] + URLEncoder.encode(picker.activity.selectedTheme + ".png", "UTF-8").replace("+", "%20");
            }

            if (catalog.installedUrls != null && catalog.installedUrls.contains(url)) {
                //don't download it again...
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(picker.activity);
                builder.a(picker.activity.getString(R.string.thememanager));
                builder.b(picker.activity.selectedTheme);
                builder.c(R.string.themeDialogDload);
                builder.d(R.string.themeDialogCancel);
                builder.callback(new ThemeDownloadDialogCallback(this));

                picker.activity.themeDialog = builder.b();
                picker.activity.themeDialog.show();
            }
        } catch (Exception e) {
            //fail silently
        }
    }
}
