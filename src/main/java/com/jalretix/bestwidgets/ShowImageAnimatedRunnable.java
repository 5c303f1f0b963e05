/*
 * Runnable that reveals the given image with the given animation when it runs.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class ShowImageAnimatedRunnable implements Runnable {
    final ActivityWeather weather;
    final ImageView view;
    final Animation animation;

    ShowImageAnimatedRunnable(ActivityWeather weather, ImageView view, Animation animation) {
        this.weather = weather;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        // Made visible before the animation starts, since a hidden view would not show it.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
