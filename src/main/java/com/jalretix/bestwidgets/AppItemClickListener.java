/*
 * Handles a tap in the app picker list built by LoadAppsTask: the chosen app's label and package
 * name become the clock or date interaction, chosen by task.clockMode, and the picker dialog
 * closes. The None entry has an empty package name, so choosing it clears that interaction and
 * shows the popup_interaction text instead.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.AdapterView;

import com.jalretix.bestwidgets.adapters.AppEntry;

/** Listens on apps list item clicks */
class AppItemClickListener implements AdapterView.OnItemClickListener {

	final LoadAppsTask task;
	
	AppItemClickListener(LoadAppsTask task) {
		this.task = task;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int i, long l) {
		AppEntry app = (AppEntry) adapter.getItemAtPosition(i);		
		if (task.clockMode && app.getPackageName().contentEquals("")) {
			task.config.clockInteractionText.setText(task.config.getResources().getString(R.string.popup_interaction));
			task.config.clockInteraction = "";
			// Setting interactionSet stops LoadSettingsTask from replacing this choice with the
			// stored values if it runs again.
			task.config.interactionSet = true;
			task.config.appSelectDialog.dismiss();
		} else if (app.getPackageName().contentEquals("")) {
			task.config.dateInteractionText.setText(task.config.getResources().getString(R.string.popup_interaction));
			task.config.dateInteraction = "";
			task.config.interactionSet = true;
			task.config.appSelectDialog.dismiss();
		} else {
			if (task.clockMode) {
				task.config.clockInteractionText.setText(app.getLabel());
				task.config.clockInteraction = app.getPackageName();
			} else {			
				task.config.dateInteractionText.setText(app.getLabel());
				task.config.dateInteraction = app.getPackageName();
			}
			task.config.interactionSet = true;
			task.config.appSelectDialog.dismiss();
		}
	}
	
}
