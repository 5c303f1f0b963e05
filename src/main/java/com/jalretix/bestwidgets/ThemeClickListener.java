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
        builder.a(activity.getString(R.string.thememanager));
        activity.selectedTheme = adapterView.getItemAtPosition(position).toString();
        if (activity.selectedTheme.contentEquals("")) {
            activity.selectedTheme = "Default";
        }
        builder.b(activity.selectedTheme);
        builder.c(activity.getString(R.string.dialog_a));
        // The default theme cannot be removed
        if (!activity.selectedTheme.contentEquals("Default")) {
            builder.e(activity.getString(R.string.dialog_r));
        }
        builder.a(new ThemeActionCallback(this));
        activity.dialog = builder.b();
        activity.dialog.show();
    }
}
