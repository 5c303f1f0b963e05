package com.jalretix.bestwidgets;

import com.jalretix.bestwidgets.adapters.AppEntry;

import java.util.Comparator;

/** Simple comparator for sorting app entries by label */
class AppLabelComparator implements Comparator<AppEntry> {
	
	final LoadAppsTask task;
	
	AppLabelComparator(LoadAppsTask task) {
		this.task = task;
	}

	@Override
	public int compare(AppEntry c1, AppEntry c2) {
		return compareLabels(c1, c2);
	}

	/** Compares two app entries using their labels */
	public int compareLabels(AppEntry c1, AppEntry c2) {
		// Case is ignored so lowercase labels sort among capitalized ones instead of after them.
		return c1.getLabel().compareToIgnoreCase(c2.getLabel());
	}
}
