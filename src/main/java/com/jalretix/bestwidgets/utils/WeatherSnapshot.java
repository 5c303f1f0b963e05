package com.jalretix.bestwidgets.utils;

/**
 * Fields start at zero or empty, except precipitation, which starts at -1.
 */
class WeatherSnapshot {
    int locationId = 0;
    String day = "";
    int hour = 0;
    int temperature = 0;
    String windDirection = "";
    int windSpeed = 0;
    String humidity = "";
    int pressure = 0;
    float precipitation = -1.0f;
    int conditionsCode = 0;
}
