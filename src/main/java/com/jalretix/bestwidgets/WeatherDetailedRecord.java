/*
 * Plain holder for one graphable series, with public index, title, color, size and scale fields
 * that the constructor sets to zero or an empty title for callers to fill.
 */
package com.jalretix.bestwidgets;

/**
 * This class defines a graphable record
 */
class WeatherDetailedRecord {

    final private ActivityWeatherDetailed activity;

    public int index;
    public String title;
    public int color;
    public int size;
    public float scale;

    public WeatherDetailedRecord(ActivityWeatherDetailed instance) {
        activity = instance;
        index = 0;
        title = "";
        color = 0;
        size = 0;
        scale = 0f;
    }

}
