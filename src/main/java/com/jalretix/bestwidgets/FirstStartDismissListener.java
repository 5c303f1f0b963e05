/*
 * Dismisses the first-start overlay: it saves the flag, animates the overlay away, then has the
 * weather screen reapply its preferences.
 */
package com.jalretix.bestwidgets;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class FirstStartDismissListener implements View.OnClickListener {
    final ActivityWeather weather;
    final SharedPreferences preferences;
    final RelativeLayout layout;
    final Animation animation;

    FirstStartDismissListener(ActivityWeather weather, SharedPreferences preferences, RelativeLayout layout, Animation animation) {
        this.weather = weather;
        this.preferences = preferences;
        this.layout = layout;
        this.animation = animation;
    }

    public void onClick(View v) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("weather_first_start", false);
        // apply writes asynchronously, so the flag may reach storage after the overlay is already
        // gone.
        editor.apply();

        layout.startAnimation(animation);
        layout.setVisibility(View.GONE);

        //flag first start as dismissed
        weather.firstStart = false;
        // firstStart is cleared before this call so the reapplied settings see first start as
        // over.
        weather.applyPreferences(preferences);
    }
}
