/*
 * Refreshes the widget and reposts itself on the activity's handler, so it repeats every 30
 * seconds while it stays posted.
 */
package com.jalretix.bestwidgets;

class RefreshRunnable implements Runnable {

    final ActivityCustomize customize;

    RefreshRunnable(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void run() {
        customize.refreshWidget();
        customize.handler.postDelayed(this, 30000L);
    }
}
