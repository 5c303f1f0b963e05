/*
 * Handles the three buttons of the rating prompt, recording the answer in preferences and closing
 * the weather screen's active dialog each time.
 */
package com.jalretix.bestwidgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

class RateDialogCallback extends MaterialDialog.ButtonCallback {
    final ActivityWeather weather;
    final SharedPreferences preferences;

    RateDialogCallback(ActivityWeather weather, SharedPreferences preferences) {
        this.weather = weather;
        this.preferences = preferences;
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        //no thanks
        SharedPreferences.Editor editor = preferences.edit();
        // Neutral turns rate_on off, the same as after rating.
        editor.putBoolean("rate_on", false);
        editor.apply();

        weather.activeDialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        SharedPreferences.Editor editor = preferences.edit();
        // Negative only resets rate_count to 0 and leaves rate_on as it was.
        editor.putInt("rate_count", 0);
        editor.apply();

        weather.activeDialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        //rate now
        Uri uri = Uri.parse("market://details?id=" + weather.getPackageName());
        // Views the app's store page through an ACTION_VIEW intent built from the package name;
        // with no app to handle it, a toast is shown instead.
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            weather.startActivity(gotoMarket);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(weather, R.string.playstorefail, Toast.LENGTH_LONG).show();
        }

        SharedPreferences.Editor editor = preferences.edit();
        // rate_on is cleared even when the store could not be opened.
        editor.putBoolean("rate_on", false);
        editor.apply();

        weather.activeDialog.dismiss();
    }
}
