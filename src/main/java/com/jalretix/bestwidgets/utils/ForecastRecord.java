package com.jalretix.bestwidgets.utils;

/**
 * Represents a single forecast entry
 */
class ForecastRecord {
    /**
     * locationId starts at 0 like the temperatures and the code. The text fields start empty.
     */
    int locationId;
    String date = "";
    int tempHigh = 0;
    int tempLow = 0;
    int conditionsCode = 0;
    String sunrise = "";
    String sunset = "";
}
