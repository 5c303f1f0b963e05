package com.jalretix.bestwidgets.utils;

/**
 * The settings a preview hands to a widget builder in place of the widget's row: with it the builders
 * read no row and set no click actions.
 */
public class PreviewSettings {
    public String features, city, background, clock, clockNumbers, weatherIcons, battery, textColor, font, timeZone;
    public int layoutId, location, clock24, shortClock, dateFormat, backgroundTransparency, clockTransparency,
            clockAnimation, worldClock;
    public boolean shadow;
}
