/*
 * Shows how long ago the weather was updated and reschedules itself on refreshHandler every 60
 * seconds.
 */
package com.jalretix.bestwidgets;

class TimeAgoUpdater implements Runnable {
    final ActivityWeather weather;

    TimeAgoUpdater(ActivityWeather weather) {
        this.weather = weather;
    }

    public void run() {
        long currentTime = System.currentTimeMillis();
        long diffMillis = currentTime - weather.lastUpdated;
        long diffMins = diffMillis / (60 * 1000);

        String ago;
        // Whole minutes below 120, else whole hours truncated: 119 minutes stays 119, 150 minutes
        // becomes 2 hours.
        if (diffMins < 120) {
            ago = weather.getString(R.string.details_minago, diffMins);
        } else {
            long diffHrs = diffMins / 60;
            ago = weather.getString(R.string.details_hrsago, diffHrs);
        }
        weather.updateData.setText(ago);

        weather.refreshHandler.postDelayed(this, 60000L);
    }
}
