package com.jalretix.bestwidgets.themes;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders under the app's external files, where themes are installed and downloads are kept.
 */
public class StorageDirectories {

    /**
     * Returns <external storage>/Android/data/<package>/files/<name>, made if missing. For example,
     * "themes/bkg/" gives the folder of the installed background themes.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + name);
        dir.mkdirs();
        return dir;
    }
}
