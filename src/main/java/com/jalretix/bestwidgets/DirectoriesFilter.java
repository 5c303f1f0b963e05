/*
 * Accepts only directories when listing files, so a listing through it yields subfolders and drops
 * plain files.
 */
package com.jalretix.bestwidgets;

import java.io.File;
import java.io.FileFilter;

class DirectoriesFilter implements FileFilter {
    final ActivityThemes activity;

    DirectoriesFilter(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
