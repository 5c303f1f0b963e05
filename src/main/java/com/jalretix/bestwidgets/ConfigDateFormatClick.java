package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

/**
 * Called when the date format is clicked
 */
class ConfigDateFormatClick implements View.OnClickListener {

    /**
     * Package-private so the select listener can reach the activity through this handler.
     */
    final ActivityConfig activity;

    ConfigDateFormatClick(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.date_format);

        // Generate date options
        String[] dateOptions = activity.widgetHelper.formatDates(Calendar
                .getInstance());
        // The options are built from the current time, so each item shows today's date in one
        // format.
        builder.items(dateOptions);

        // dateFormat preselects an item and must index into dateOptions.
        builder.itemsCallbackSingleChoice(activity.dateFormat,
                new ConfigDateFormatSelectListener(this));

        activity.dateFormatDialog = builder.show();
    }
}
