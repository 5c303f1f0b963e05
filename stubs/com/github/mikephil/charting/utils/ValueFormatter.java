/*
 * Stand-in for the chart library's value formatter (com.github.mikephil.charting, not served by Maven Central):
 * only the member the app calls.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
