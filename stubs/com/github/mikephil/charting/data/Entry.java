/*
 * Stand-in for the chart library's data point (com.github.mikephil.charting, not served by Maven Central):
 * only the members the app and the stand-in chart use.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
