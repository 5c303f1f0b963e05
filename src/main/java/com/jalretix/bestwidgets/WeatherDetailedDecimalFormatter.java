/*
 * Chart value formatter that renders each reading with one decimal place in the default locale's
 * format, so 3.14159f becomes "3.1" and 2f becomes "2.0".
 */
package com.jalretix.bestwidgets;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * Formats graph readings to 1 decimal place
 */
class WeatherDetailedDecimalFormatter implements ValueFormatter {

    final private ActivityWeatherDetailed activity;

    WeatherDetailedDecimalFormatter(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format("%.1f", value);
    }
}
