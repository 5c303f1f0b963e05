package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretix.bestwidgets.adapters.AppListAdapter;

/**
 * Called when the current selected app should be changed
 */
class ConfigDateAppSelectClick implements View.OnClickListener {

    final private ActivityConfig activity;

    ConfigDateAppSelectClick(ActivityConfig instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.dialog_appselect);
        builder.customView(R.layout.activity_config_interaction_list, false);
        builder.cancelable(true);
        // A fresh adapter on every click, so an earlier list is never reused.
        activity.appListAdapter = new AppListAdapter(activity);
        activity.appSelectDialog = builder.show();

        // Passes false where ConfigClockAppSelectClick passes true; the task starts only after the
        // dialog is built.
        LoadAppsTask task = new LoadAppsTask(activity, false);
        task.execute();
    }
}
