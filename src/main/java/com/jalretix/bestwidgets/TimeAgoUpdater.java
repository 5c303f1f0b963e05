package com.jalretix.bestwidgets;

class TimeAgoUpdater implements Runnable {
    final ActivityWeather weather;

    TimeAgoUpdater(ActivityWeather weather) {
        this.weather = weather;
    }

    public void run() {
        long currentTime = System.currentTimeMillis();
        long diffMillis = currentTime - weather.lastUpdateTime;
        long diffMins = diffMillis / (60 * 1000);

        String ago;
        if (diffMins < 120) {
            ago = weather.getString(R.string.details_minago, diffMins);
        } else {
            long diffHrs = diffMins / 60;
            ago = weather.getString(R.string.details_hrsago, diffHrs);
        }
        weather.lastUpdatedText.setText(ago);

        weather.handler.postDelayed(this, 60000L);
    }
}
