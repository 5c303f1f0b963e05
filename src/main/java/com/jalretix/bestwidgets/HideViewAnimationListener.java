/*
 * Hides the given image view when its animation finishes; start and repeat events are ignored.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class HideViewAnimationListener implements Animation.AnimationListener {
    final ActivityWeather weather;
    final ImageView view;

    HideViewAnimationListener(ActivityWeather weather, ImageView view) {
        this.weather = weather;
        this.view = view;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        // Set at the end rather than the start so the animation stays visible for its whole run.
        view.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }
}
