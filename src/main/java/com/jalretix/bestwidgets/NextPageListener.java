/*
 * Moves the tutorial to the next hint and shows it. After hint 4 it wraps to 0, so hints 0 to 4
 * repeat in a cycle.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class NextPageListener implements View.OnClickListener {

    final ActivityInteractionTutorial tutorial;

    NextPageListener(ActivityInteractionTutorial tut) {
        tutorial = tut;
    }

    @Override
    public void onClick(View v) {
        tutorial.currentHint++;
        if (tutorial.currentHint > 4) {
            tutorial.currentHint = 0;
        }
        tutorial.showHint();
    }
}
