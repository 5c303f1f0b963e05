/*
 * Builds and shows a single-choice dialog of graph options, preselecting the activity's current
 * chartOption and tinting its controls with lightColor. WeatherDetailedGraphSelectListener handles
 * the choice, reaching the activity through this object's package-visible field; the shown dialog
 * is kept in activity.dialog so that listener can dismiss it.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Opens a dialog for choosing the graph option
 */
class WeatherDetailedGraphClick implements View.OnClickListener {

    final ActivityWeatherDetailed activity;


    WeatherDetailedGraphClick(ActivityWeatherDetailed instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // Capitalizes only the first letter of the graph label, so "WEATHER GRAPH" becomes
        // "Weather graph"; substring(0, 1) needs a non-empty string.
        builder.title(activity
                .getResources()
                .getString(R.string.weather_details_graph)
                .substring(0, 1)
                .toUpperCase()
                + activity.getResources()
                .getString(R.string.weather_details_graph).substring(1)
                .toLowerCase());
        builder.widgetColor(activity.lightColor);
        builder.items(activity.getResources().getStringArray(R.array.graph_options));
        builder.itemsCallbackSingleChoice(activity.chartOption,
                new WeatherDetailedGraphSelectListener(this));
        activity.dialog = builder.show();
    }
}
