package com.jalretix.bestwidgets.themes;

/**
 * How ImageLoader matches a loaded preview to its view. A list reuses its rows, so a view may
 * already show another theme when its preview arrives.
 */
public enum MatchMode {
    /**
     * The preview is set on the view it was asked for, whatever the view shows by then.
     */
    ANY,
    /**
     * The preview is set only while the view still shows the theme it was asked for.
     */
    CORRECT
}
