/*
 * Counts down taps on the about screen. While tapsLeft is above zero, each tap shows how many
 * remain and then decrements it. Once it reaches zero, each later tap shows a final message and
 * slides in the mystery layout. One Toast kept on the activity is reused for all messages.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

class TapCounterListener implements View.OnClickListener {

    final ActivityAbout about;

    TapCounterListener(ActivityAbout act) {
        about = act;
    }

    @Override
    public void onClick(View v) {
        if (about.tapsLeft > 0) {
            // The toast is created once, then reused through setText and shown again.
            if (about.toast == null) {
                about.toast = Toast.makeText(about.getApplicationContext(), "You have " + String.valueOf(about.tapsLeft) + " taps left.", Toast.LENGTH_LONG);
                about.toast.show();
            } else {
                about.toast.setText("You have " + String.valueOf(about.tapsLeft) + " taps left.");
                about.toast.show();
            }
            // The decrement follows the message, so with tapsLeft at 3 the taps show 3, 2 and 1,
            // and the fourth tap reveals the layout.
            about.tapsLeft--;
        } else {
            if (about.toast == null) {
                about.toast = Toast.makeText(about.getApplicationContext(), "Now you know the truth.", Toast.LENGTH_LONG);
                about.toast.show();
            } else {
                about.toast.setText("Now you know the truth.");
                about.toast.show();
            }
            LinearLayout mystery = about.findViewById(R.id.mystery);

            // This branch does not change tapsLeft, so every later tap plays the slide-in again.
            Animation in = AnimationUtils.loadAnimation(about.getApplicationContext(), R.anim.slide_in_topbottom);
            mystery.setVisibility(View.VISIBLE);
            mystery.startAnimation(in);
        }
    }
}
