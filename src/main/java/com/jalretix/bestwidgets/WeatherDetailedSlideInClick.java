package com.jalretix.bestwidgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * Slides the first layout out upwards and the second one in from the top
 */
class WeatherDetailedSlideInClick implements View.OnClickListener {

    final private ActivityWeatherDetailed activity;
    final private RelativeLayout inLayout;
    final private RelativeLayout outLayout;

    /**
     * The first argument, inLayout, ends GONE and outLayout ends VISIBLE, the reverse of
     * WeatherDetailedSlideOutClick's roles.
     */
    WeatherDetailedSlideInClick(ActivityWeatherDetailed instance,
                                RelativeLayout inLayout, RelativeLayout outLayout) {
        activity = instance;
        this.inLayout = inLayout;
        this.outLayout = outLayout;
    }

    @Override
    public void onClick(View v) {
        try {
            Animation out = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_out_bottomtop_w);
            Animation in = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_in_topbottom_w);
            inLayout.startAnimation(out);
            inLayout.setVisibility(View.GONE);
            // outLayout is made visible before its animation starts, so the slide-in is drawn.
            outLayout.setVisibility(View.VISIBLE);
            outLayout.startAnimation(in);
        } catch (Exception e) {

        }
    }
}
