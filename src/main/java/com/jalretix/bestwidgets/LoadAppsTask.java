package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.ListView;

import com.jalretix.bestwidgets.adapters.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Internal worker class for loading all installed apps. A progress dialog shows while apps
 * are loaded in the background.
 */
class LoadAppsTask extends AsyncTask<Void, Void, Void> {

	final ActivityConfig config;

	/** If loading for the clock interaction or date interaction */
	boolean clockMode = false;
	
	public LoadAppsTask(ActivityConfig config, boolean clockMode) {
		this.config = config;
		this.clockMode = clockMode;
	}
	
	@Override
	protected void onPreExecute() {
		config.progressDialog = ProgressDialog.show(config, "", config.getString(R.string.loadingapps));
	}
	
	@Override
	protected Void doInBackground(Void... unused) {
		// Runs off the main thread and only fills appList; all view work waits for onPostExecute.
		config.appList = queryInstalledApps();
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		config.appListAdapter.setEntries(config.appList);

		// The list lives inside appSelectDialog, so that dialog must exist before this task runs.
		final ListView lv = (ListView) config.appSelectDialog.findViewById(R.id.appslist);
		lv.setAdapter(config.appListAdapter);
		lv.setOnItemClickListener(new AppItemClickListener(this));

		config.appListAdapter.notifyDataSetChanged();
		
		// Icons load in a second task so labels appear first; the progress dialog stays open until
		// that task dismisses it.
		LoadIconsTask loadIconsTask = new LoadIconsTask(config);
		loadIconsTask.execute(config.appList.toArray(new AppEntry[config.appList.size()]));
	}
	
	/** Fetch all the installed applications, with the "None" entry at the start */
	private List<AppEntry> queryInstalledApps() {
		
		List<AppEntry> loadedEntries = new ArrayList<>();
		
		final PackageManager manager = config.getPackageManager();
		
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);		
		
		List<ResolveInfo> activities = manager.queryIntentActivities(mainIntent, 0);
		
		// A package with several launcher activities is listed once, since the set drops
		// duplicates.
		HashSet<String> packageNames = new HashSet<>(0);
		
		for (ResolveInfo i : activities)
			packageNames.add(i.activityInfo.packageName);
		
		// Add 'None' entry
		AppEntry noneApp = new AppEntry();
		noneApp.setLabel(config.getResources().getString(R.string.app_none));
		// The empty package name marks the None entry; AppItemClickListener relies on it.
		noneApp.setPackageName("");		
		loadedEntries.add(noneApp);

		// Add the rest, sorted by label
		for (String packageName : packageNames) {
			// Packages uninstalled since the query are skipped.
			try {
				AppEntry app = new AppEntry();
				app.setLabel(manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(manager).toString());
				app.setPackageName(packageName);				
	  			loadedEntries.add(app);
	  		} catch (final PackageManager.NameNotFoundException e) { }
		}
		
		// Sorting the sublist from index 1 keeps None first; the view writes through to
		// loadedEntries.
		Collections.sort(loadedEntries.subList(1, loadedEntries.size()), new AppLabelComparator(this));
	
		return loadedEntries;
	}
}
