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
    final private RelativeLayout outLayout;
    final private RelativeLayout inLayout;

    /**
     * The first argument, outLayout, ends GONE and inLayout ends VISIBLE, as in
     * WeatherDetailedSlideOutClick.
     */
    WeatherDetailedSlideInClick(ActivityWeatherDetailed instance,
                                RelativeLayout outLayout, RelativeLayout inLayout) {
        activity = instance;
        this.outLayout = outLayout;
        this.inLayout = inLayout;
    }

    @Override
    public void onClick(View v) {
        try {
            Animation out = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_out_bottomtop_w);
            Animation in = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_in_topbottom_w);
            outLayout.startAnimation(out);
            outLayout.setVisibility(View.GONE);
            // inLayout is made visible before its animation starts, so the slide-in is drawn.
            inLayout.setVisibility(View.VISIBLE);
            inLayout.startAnimation(in);
        } catch (Exception e) {

        }
    }
}
