/*
 * Handles the theme dialog that ThemeClickListener opens. Remove deletes the pending theme's
 * folder and refreshes the local list. Apply returns the chosen skin name to the caller and
 * finishes the activity.
 */
package com.jalretix.bestwidgets;

import android.app.Activity;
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
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        // The path joins the type folder and the skin name with no separator added here, so each
        // themeFolders entry must end with its own separator.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalretix.bestwidgets/files/themes/" + listener.activity.themeFolders[listener.activity.themeType] + listener.activity.pendingSkin);
        if (file.isDirectory()) {
            String[] list = file.list();
            // Files are deleted before the folder because File.delete fails on a non-empty
            // directory.
            for (String name : list) {
                new File(file, name).delete();
            }
            file.delete();
        }
        Toast.makeText(listener.activity, listener.activity.getString(R.string.themeremoved), Toast.LENGTH_SHORT).show();
        // Only removing the theme currently in use, compared ignoring case, resets the active
        // skin.
        if (listener.activity.pendingSkin.equalsIgnoreCase(listener.activity.skinName)) {
            listener.activity.skinName = "";
            listener.activity.skinDeleted = true;
            listener.activity.newSkin = true;
        }
        listener.activity.loadLocalThemes();
        listener.activity.setThemeListAdapter();
        listener.activity.dialog.dismiss();
    }

    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        // "Default" is stored as an empty skin name, the same value that ThemeClickListener turns
        // into "Default" when an item's text is empty.
        if (listener.activity.pendingSkin.contentEquals("Default")) {
            listener.activity.skinName = "";
        } else {
            listener.activity.skinName = listener.activity.pendingSkin;
        }
        listener.activity.newSkin = true;
        listener.activity.dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("SKIN_NAME", listener.activity.skinName);
        listener.activity.setResult(Activity.RESULT_OK, intent);
         listener.activity.finish();
    }
}
