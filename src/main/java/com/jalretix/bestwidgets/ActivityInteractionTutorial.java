/*
 * Runs a five-step tutorial over a widget mock-up: each step shows one sliding panel (clock, date,
 * weather, battery, reconfig) and pulses a matching hint image. currentHint holds the step index
 * from 0 to 4, and showHint renders that index. The previous, next and close buttons get listeners
 * constructed with this activity. showHint hides only the two steps next to the new one, with
 * wrap-around so that step 0 sits between steps 4 and 1. It therefore expects currentHint to move
 * by one step at a time.
 */
package com.jalretix.bestwidgets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ActivityInteractionTutorial extends AppCompatActivity {

    private LinearLayout clockTutorial; // tutorial view for the clock
    private LinearLayout dateTutorial; // tutorial view for the date
    private LinearLayout weatherTutorial; // tutorial view for the weather
    private LinearLayout batteryTutorial; // tutorial view for the battery
    private LinearLayout reconfigTutorial; // tutorial view for the reconfig
    private ImageView hintClock; // img view for original's location of the clock
    private ImageView hintDate; // img view for original's location of the date
    private ImageView hintWeather; // img view for original's location of the weather
    private ImageView hintBattery; // img view for original's location of the battery
    private ImageView hintReconfig; // img view for original's location of the reconfig
    /**
     * One Animation object is reused by every panel; starting it on another view restarts it
     * there.
     */
    private Animation slideInAnimation; // enter animation shared by all tutorial cells
    /**
     * Also shared; one showHint call can start it on two panels when both neighbors are visible.
     */
    private Animation slideOutAnimation; // leave animation shared by all tutorials cells
    /**
     * Shared by all five hints; only the current hint keeps it running, because leaving hints call
     * clearAnimation.
     */
    private Animation pulseAnimation; // for img hints

    /**
     * Step index: 0 clock, 1 date, 2 weather, 3 battery, 4 reconfig; any other value makes
     * showHint change nothing. It is package-private, so other classes in this package can read
     * and set it.
     */
    int currentHint = 0; // stores the current tutorial in use

    // Setting up activity layout
    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactiontutorial);

        // Grabbing Views and animations
        initViews();

    } // end onCreate

    /**
     * Loads the animations and views before wiring the buttons, because showHint at the end
     * dereferences all of them; calling it earlier would throw a NullPointerException.
     */
    private void initViews () {

        // Slide animations
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottomtop);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottomtop);
        // Pulse animation
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);

        // Grabbing LinearLayouts for slide animations
        clockTutorial = findViewById(R.id.ClockTut);
        dateTutorial = findViewById(R.id.DateTut);
        weatherTutorial = findViewById(R.id.WeatherTut);
        batteryTutorial = findViewById(R.id.BatteryTut);
        reconfigTutorial = findViewById(R.id.ReconfigTut);

        // Grabbing img view hints to use with pulse animations
        hintClock = findViewById(R.id.hint_clock);
        hintDate = findViewById(R.id.hint_date);
        hintReconfig = findViewById(R.id.hint_reconfig);
        hintWeather = findViewById(R.id.hint_weather);
        hintBattery = findViewById(R.id.hint_battery);

        // Setting OnClickListeners for switching tutorials
        findViewById(R.id.prevHint).setOnClickListener(new PreviousPageListener(this));
        findViewById(R.id.nextHint).setOnClickListener(new NextPageListener(this));
        findViewById(R.id.CloseTutorial).setOnClickListener(new FinishTutorialListener(this));

        // Renders the first step: with currentHint at 0, the clock panel and its hint appear. Its
        // neighbor checks find nothing to hide unless the layout already shows those panels.
        showHint();

    } // end initViews

    /**
     * Moves the display to currentHint: hides any visible adjacent step, then shows and animates
     * the target panel and starts its hint pulse. Example: for a move from step 1 to step 2, case
     * 2 finds the date panel visible, slides it out and hides it and its hint. It skips the
     * battery panel because that panel is GONE, then slides the weather panel in.
     */
    final void showHint() {

        // Only neighbors are checked, so a jump of two or more steps leaves the old panel on
        // screen; going from 0 straight to 2 keeps the clock panel visible.
        switch (currentHint) {

            case 0:

                // Step 0's neighbors are step 4, through the wrap-around, and step 1.
                if (reconfigTutorial.getVisibility() == View.VISIBLE) {
                    reconfigTutorial.startAnimation(slideOutAnimation);
                    reconfigTutorial.setVisibility(View.GONE);
                    hintReconfig.setVisibility(View.GONE);
                    // Stops the pulse so the hidden hint does not keep animating.
                    hintReconfig.clearAnimation();
                }

                if (dateTutorial.getVisibility() == View.VISIBLE) {
                    dateTutorial.startAnimation(slideOutAnimation);
                    dateTutorial.setVisibility(View.GONE);
                    hintDate.setVisibility(View.GONE);
                    hintDate.clearAnimation();
                }

                // The target is shown unconditionally, so running the same step again replays its
                // slide-in and pulse.
                clockTutorial.setVisibility(View.VISIBLE);
                clockTutorial.startAnimation(slideInAnimation);
                hintClock.setVisibility(View.VISIBLE);
                hintClock.startAnimation(pulseAnimation);

                break;

            case 1:

                // Same pattern for step 1, whose neighbors are steps 0 and 2.
                if (clockTutorial.getVisibility() == View.VISIBLE) {
                    clockTutorial.startAnimation(slideOutAnimation);
                    clockTutorial.setVisibility(View.GONE);
                    hintClock.setVisibility(View.GONE);
                    hintClock.clearAnimation();
                }

                if (weatherTutorial.getVisibility() == View.VISIBLE) {
                    weatherTutorial.startAnimation(slideOutAnimation);
                    weatherTutorial.setVisibility(View.GONE);
                    hintWeather.setVisibility(View.GONE);
                    hintWeather.clearAnimation();
                }

                dateTutorial.setVisibility(View.VISIBLE);
                dateTutorial.startAnimation(slideInAnimation);
                hintDate.setVisibility(View.VISIBLE);
                hintDate.startAnimation(pulseAnimation);

                break;

            case 2:

                // Step 2's neighbors are steps 1 and 3.
                if (dateTutorial.getVisibility() == View.VISIBLE) {
                    dateTutorial.startAnimation(slideOutAnimation);
                    dateTutorial.setVisibility(View.GONE);
                    hintDate.setVisibility(View.GONE);
                    hintDate.clearAnimation();
                }

                if (batteryTutorial.getVisibility() == View.VISIBLE) {
                    batteryTutorial.startAnimation(slideOutAnimation);
                    batteryTutorial.setVisibility(View.GONE);
                    hintBattery.setVisibility(View.GONE);
                    hintBattery.clearAnimation();
                }

                weatherTutorial.setVisibility(View.VISIBLE);
                weatherTutorial.startAnimation(slideInAnimation);
                hintWeather.setVisibility(View.VISIBLE);
                hintWeather.startAnimation(pulseAnimation);

                break;

            case 3:

                // Step 3's neighbors are steps 2 and 4.
                if (weatherTutorial.getVisibility() == View.VISIBLE) {
                    weatherTutorial.startAnimation(slideOutAnimation);
                    weatherTutorial.setVisibility(View.GONE);
                    hintWeather.setVisibility(View.GONE);
                    hintWeather.clearAnimation();
                }

                if (reconfigTutorial.getVisibility() == View.VISIBLE) {
                    reconfigTutorial.startAnimation(slideOutAnimation);
                    reconfigTutorial.setVisibility(View.GONE);
                    hintReconfig.setVisibility(View.GONE);
                    hintReconfig.clearAnimation();
                }

                batteryTutorial.setVisibility(View.VISIBLE);
                batteryTutorial.startAnimation(slideInAnimation);
                hintBattery.setVisibility(View.VISIBLE);
                hintBattery.startAnimation(pulseAnimation);

                break;

            case 4:

                // Step 4's neighbors are steps 3 and 0, which closes the ring with case 0.
                if (batteryTutorial.getVisibility() == View.VISIBLE) {
                    batteryTutorial.startAnimation(slideOutAnimation);
                    batteryTutorial.setVisibility(View.GONE);
                    hintBattery.setVisibility(View.GONE);
                    hintBattery.clearAnimation();
                }

                if (clockTutorial.getVisibility() == View.VISIBLE) {
                    clockTutorial.startAnimation(slideOutAnimation);
                    clockTutorial.setVisibility(View.GONE);
                    hintClock.setVisibility(View.GONE);
                    hintClock.clearAnimation();
                }

                reconfigTutorial.setVisibility(View.VISIBLE);
                reconfigTutorial.startAnimation(slideInAnimation);
                hintReconfig.setVisibility(View.VISIBLE);
                hintReconfig.startAnimation(pulseAnimation);

                break;
        }

    } // end showHint method
}
