/*
 * Ends the interaction tutorial and records in the default shared preferences, under
 * config_tutorial_shown, that it has been shown.
 */
package com.jalretix.bestwidgets;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class FinishTutorialListener implements View.OnClickListener {

    final ActivityInteractionTutorial tutorial;

    FinishTutorialListener(ActivityInteractionTutorial tut) {
        tutorial = tut;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(tutorial);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("config_tutorial_shown", true);
        // commit writes synchronously, so the flag is stored before finish closes the activity.
        editor.commit();
        tutorial.finish();
    }
}
