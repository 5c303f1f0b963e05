/*
 * Click handler for style radio buttons: the clicked button's view id becomes the pending style,
 * the radio group is checked to match, and the preview image is swapped.
 */
package com.jalretix.bestwidgets;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

class WeatherStyleRadioListener implements View.OnClickListener {
    final ActivityWeather weather;
    final ImageView view;

    WeatherStyleRadioListener(ActivityWeather weather, ImageView view) {
        this.weather = weather;
        this.view = view;
    }

    public void onClick(View v) {
        //update styles
        weather.pendingStyle = v.getId();
        ((RadioGroup) v.getParent()).check(weather.pendingStyle);

        //update preview
        switch (weather.pendingStyle) {
            // Style values are view ids; ids 1 and 2 get their own preview, and any other id gets
            // the default one.
            case (1):
                view.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837801"));
                break;
            case (2):
                view.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837802"));
                break;
            default:
                view.setImageURI(Uri.parse("android.resource://com.jalretix.bestwidgets/2130837800"));
                break;
        }

        System.gc();
    }
}
