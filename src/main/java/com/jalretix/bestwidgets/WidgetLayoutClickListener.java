/*
 * Opens a single-choice dialog listing the layout elements for the activity's widget size, with
 * the current layout text preselected. The pick goes to WidgetLayoutSelectCallback.
 */
package com.jalretix.bestwidgets;

import android.annotation.SuppressLint;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class WidgetLayoutClickListener implements View.OnClickListener {

    final ActivityConfig activity;

    WidgetLayoutClickListener(ActivityConfig activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View view) {

        // Create dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.widget_layout);
        // The names shown must be the ones getElementLayoutId and toElementCode resolve in
        // WidgetLayoutSelectCallback.
        builder.items(activity.widgetHelper.getWidgetElementLabels(activity.widgetSize, activity));
        builder.itemsCallbackSingleChoice(activity.widgetHelper.indexOfElement(activity.layoutText.getText().toString(), activity.widgetSize, activity), new WidgetLayoutSelectCallback(this));
        // The dialog is kept on the activity so the selection callback can dismiss it after
        // applying the choice.
        activity.layoutDialog = builder.show();
    }

}
