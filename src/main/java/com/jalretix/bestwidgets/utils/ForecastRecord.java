package com.jalretix.bestwidgets.utils;

/**
 * Represents a single forecast entry
 */
class ForecastRecord {
    /**
     * locationId starts at 0 like hour, temperature and pressure. The text fields start empty.
     */
    int locationId;
    int hour = 0;
    String day = "";
    int temperature = 0;
    int pressure = 0;
    String humidity = "";
    String conditions = "";
}
