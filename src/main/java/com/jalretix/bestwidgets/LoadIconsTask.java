/*
 * Runs after LoadAppsTask has filled the app list. On a background thread it looks up each entry's
 * launcher activity icon and passes the whole map to the shared list adapter. Then, on the UI
 * thread, it refreshes the list and closes the progress dialog that LoadAppsTask opened.
 */
package com.jalretix.bestwidgets;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.jalretix.bestwidgets.adapters.AppEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal worker class for loading all application icons in the background.
 */
class LoadIconsTask extends AsyncTask<AppEntry, Void, Void> {
	
	final ActivityConfig config;

	LoadIconsTask(ActivityConfig config) {
		this.config = config;
	}
	
	@Override
	protected Void doInBackground(AppEntry... entries) {
	    Map<String, Drawable> icons = new HashMap<>();
	    Drawable icon = null;
	    Intent launchIntent;
	    String packageName;
		PackageManager pm = config.getPackageManager();
	    for (AppEntry entry : entries) {
	    	packageName = entry.getPackageName();
			try {
				launchIntent = pm.getLaunchIntentForPackage(packageName);
				// A package without a launch intent, or one whose lookup fails, still gets a key
				// in the map, with a null icon, rather than being skipped.
				icon = (launchIntent != null ? pm.getActivityIcon(launchIntent) : null);
			} catch (final PackageManager.NameNotFoundException e1) {
				icon = null;
			}
	  		icons.put(entry.getPackageName(), icon);
	  	}
		config.appListAdapter.setIcons(icons);
		return null;
	}

	/**
	 * Once loading has completed, refreshes the app adapter and closes the progress dialog.
	 */
	@Override
	protected void onPostExecute(Void unused) {
		config.appListAdapter.notifyDataSetChanged();
		if (config.progressDialog != null)
			config.progressDialog.dismiss();
	}
}
