package com.jalretix.bestwidgets;

import android.net.Uri;

import java.io.File;

/**
 * Converts between File objects and Uri objects
 */
interface FileUriConverter {

    /**
     * toFile is meant to invert toUri for the same file.
     */
    Uri toUri(File file);

    File toFile(Uri uri);
}
