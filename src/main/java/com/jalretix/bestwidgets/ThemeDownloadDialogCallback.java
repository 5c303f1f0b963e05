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
        parent.picker.activity.dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        try {
            String url = ThemeListTask.hostUrl + "themes2/" + parent.picker.activity.themeFolders[parent.picker.activity.themeType] + URLEncoder.encode(parent.picker.activity.pendingSkin, "UTF-8").replace("+", "%20") + ".zip";
            if (parent.picker.beta) {
                url = ThemeListTask.hostUrl + "themes2beta/" + parent.picker.activity.themeFolders[parent.picker.activity.themeType] + URLEncoder.encode(parent.picker.activity.pendingSkin, "UTF-8").replace("+", "%20") + ".zip";
            }
            new ThemeDownloadTask(parent.picker.activity, parent.catalog, url).execute();
        } catch (UnsupportedEncodingException e) {
            //fail silently
        }

        parent.picker.activity.dialog.dismiss();
    }
}
