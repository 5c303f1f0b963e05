/*
 * Chart value formatter that rounds each value with Math.round before turning it to text, so 2.5f
 * gives "3", -2.5f gives "-2" and 7.49f gives "7".
 */
package com.jalretix.bestwidgets;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * Rounds graph values to whole numbers
 */
class WeatherDetailedRoundFormatter implements ValueFormatter {

    final private ActivityWeatherDetailed activity;

    WeatherDetailedRoundFormatter(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
