package com.jalretix.bestwidgets;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

 class ThemeActionCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {
     final ThemeClickListener listener;
 
     ThemeActionCallback(ThemeClickListener themeClickListener) {
        listener = themeClickListener;
    }

    @Override
    public void c(com.afollestad.materialdialogs.MaterialDialog dialog) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalretix.bestwidgets/files/themes/" + listener.activity.themeFolders[listener.activity.widgetType] + listener.activity.selectedTheme);
        if (file.isDirectory()) {
            String[] list = file.list();
            for (String name : list) {
                new File(file, name).delete();
            }
            file.delete();
        }
        Toast.makeText(listener.activity, listener.activity.getString(R.string.themeremoved), 0).show();
        if (listener.activity.selectedTheme.equalsIgnoreCase(listener.activity.skinName)) {
            listener.activity.skinName = "";
            listener.activity.skinReset = true;
            listener.activity.skinChanged = true;
        }
        listener.activity.loadInstalledThemes();
        listener.activity.showInstalledThemes();
        listener.activity.dialog.dismiss();
    }

    @Override
    public void b(com.afollestad.materialdialogs.MaterialDialog dialog) {
        if (listener.activity.selectedTheme.contentEquals("Default")) {
            listener.activity.skinName = "";
        } else {
            listener.activity.skinName = listener.activity.selectedTheme;
        }
        listener.activity.skinChanged = true;
        listener.activity.dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("SKIN_NAME", listener.activity.skinName);
        listener.activity.setResult(-1, intent);
         listener.activity.finish();
    }
}
