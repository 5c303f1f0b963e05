/*
 * Opens the theme dialog for a tapped list item and records its name as the pending skin that
 * ThemeActionCallback acts on. Apply is always offered; remove is offered only for themes other
 * than Default.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

 class ThemeClickListener implements AdapterView.OnItemClickListener {
     final ActivityThemes activity;

     ThemeClickListener(ActivityThemes activityThemes) {
        activity = activityThemes;
    }


     @Override
     public void onItemClick(AdapterView<?> adapterView, View view,
                             int position, long id) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        builder.title(activity.getString(R.string.thememanager));
        activity.pendingSkin = adapterView.getItemAtPosition(position).toString();
        // An empty item text stands for the built-in theme and is shown as "Default".
        if (activity.pendingSkin.contentEquals("")) {
            activity.pendingSkin = "Default";
        }
        builder.content(activity.pendingSkin);
        builder.positiveText(activity.getString(R.string.dialog_a));
        // The default theme cannot be removed
        if (!activity.pendingSkin.contentEquals("Default")) {
            builder.negativeText(activity.getString(R.string.dialog_r));
        }
        builder.callback(new ThemeActionCallback(this));
        // The dialog is kept in the activity's shared field so the callback can dismiss it.
        activity.dialog = builder.build();
        activity.dialog.show();
    }
}
