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
    public void c(MaterialDialog dialog) {
        parent.picker.activity.themeDialog.dismiss();
    }

    @Override
    public void b(MaterialDialog dialog) {
        try {
            String url = "http://www.widgetstudio.example/apps/bestwidgets/themes2/" + parent.picker.activity.themeFolders[parent.picker.activity.themeIndex] + URLEncoder.encode(parent.picker.activity.selectedTheme, "UTF-8").replace("+", "%20") + ".zip";
            if (parent.picker.beta) {
                url = "http://www.widgetstudio.example/apps/bestwidgets/themes2beta/" + parent.picker.activity.themeFolders[parent.picker.activity.themeIndex] + URLEncoder.encode(parent.picker.activity.selectedTheme, "UTF-8").replace("+", "%20") + ".zip";
            }
            new ThemeDownloadTask(parent.picker.activity, parent.catalog, url).execute();
        } catch (UnsupportedEncodingException e) {
            //fail silently
        }

        parent.picker.activity.themeDialog.dismiss();
    }
}
