/*
 * Moves the tutorial back one hint and shows it. Below 0 it wraps to 4, the reverse of
 * NextPageListener.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class PreviousPageListener implements View.OnClickListener {

    final ActivityInteractionTutorial tutorial;

    PreviousPageListener(ActivityInteractionTutorial tut) {
        tutorial = tut;
    }

    @Override
    public void onClick(View v) {
        tutorial.currentHint--;
        if (tutorial.currentHint < 0) {
            tutorial.currentHint = 4;
        }
        tutorial.showHint();
    }
}
