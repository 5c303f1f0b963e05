/*
 * Holds the content URI for forecast rows, under the app's provider authority.
 */
package com.jalretix.bestwidgets.utils;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI for forecasts data
 */
public class ForecastsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalretix.bestwidgets/forecasts");
}
