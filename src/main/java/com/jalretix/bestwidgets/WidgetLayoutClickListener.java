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
        builder.a(R.string.widget_layout);
        // The names shown must be the ones getLayout and getLayoutStyle resolve in
        // WidgetLayoutSelectCallback.
        builder.a(activity.layoutHelper.getLayoutNames(activity.widgetType, activity));
        builder.a(activity.layoutHelper.getLayoutIndex(activity.layoutText.getText().toString(), activity.widgetType, activity), new WidgetLayoutSelectCallback(this));
        // Stored so the selection callback can dismiss this dialog.
        activity.layoutDialog = builder.c();
    }

}
