/*
 * Timer task that makes the finder deliver its best location when time runs out.
 */
package com.jalretix.bestwidgets.utils;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	final LocationFinder finder;

	TimeoutTask(LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void run() {
		finder.deliverBestLocation();
	}
}
