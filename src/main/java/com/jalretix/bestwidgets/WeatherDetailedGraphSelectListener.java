/*
 * Applies a graph choice by storing the index as chartOption, showing the matching label, closing
 * the dialog and redrawing the chart.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Called when an option in the graph dialog is selected
 */
class WeatherDetailedGraphSelectListener implements MaterialDialog.ListCallbackSingleChoice {

    final private WeatherDetailedGraphClick parent;

    WeatherDetailedGraphSelectListener(WeatherDetailedGraphClick instance) {
        parent = instance;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int which,
                               CharSequence text) {
        parent.activity.chartOption = which;
        // The label is looked up again by index in the same graph_options array the dialog listed,
        // so which must stay inside that array.
        parent.activity.graphModeText.setText(parent.activity.getResources()
                .getStringArray(R.array.graph_options)[parent.activity.chartOption]);
        parent.activity.dialog.dismiss();
        // Redrawing comes last, after chartOption is updated and the dialog is dismissed.
        parent.activity.drawChart();
        return true;
    }

}
