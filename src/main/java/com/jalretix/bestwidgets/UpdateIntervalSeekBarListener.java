/*
 * Maps the update-interval seek bar position to a frequency in minutes on the config screen and
 * shows a matching label in two text views.
 */
package com.jalretix.bestwidgets;

import android.widget.SeekBar;

class UpdateIntervalSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ActivityWeatherConfig config;

    UpdateIntervalSeekBarListener(ActivityWeatherConfig config) {
        this.config = config;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Positions 0 to 7 give 0, 30, 60, 120, 360, 480, 720 and 1440 minutes; each label states
        // the same span, so position 4 gives 360 and reads 6 hours.
        switch (progress) {
            case (0):
                // 0 stands for manual updates and is labelled with a text instead of a duration.
                config.updateFreq = 0;
                config.updateFreqStateText.setText(config.getText(R.string.updateinterval_sub_manual));
                break;
            case (1):
                config.updateFreq = 30;
                config.updateFreqStateText.setText(Integer.toString(30) + " " + config.getText(R.string.minutes));
                break;
            case (2):
                config.updateFreq = 60;
                config.updateFreqStateText.setText(Integer.toString(1) + " " + config.getText(R.string.hour));
                break;
            case (3):
                config.updateFreq = 120;
                config.updateFreqStateText.setText(Integer.toString(2) + " " + config.getText(R.string.hours));
                break;
            case (4):
                config.updateFreq = 360;
                config.updateFreqStateText.setText(Integer.toString(6) + " " + config.getText(R.string.hours));
                break;
            case (5):
                config.updateFreq = 480;
                config.updateFreqStateText.setText(Integer.toString(8) + " " + config.getText(R.string.hours));
                break;
            case (6):
                config.updateFreq = 720;
                config.updateFreqStateText.setText(Integer.toString(12) + " " + config.getText(R.string.hours));
                break;
            case (7):
                config.updateFreq = 1440;
                config.updateFreqStateText.setText(Integer.toString(24) + " " + config.getText(R.string.hours));
                break;
            default:
                // Any position outside 0 to 7 falls back to one hour.
                config.updateFreq = 60;
                config.updateFreqStateText.setText(Integer.toString(1) + " " + config.getText(R.string.hours));
                break;
        }

        // The summary text copies the state text, so after each change both views show the same
        // label.
        config.updateFreqText.setText(config.updateFreqStateText.getText().toString());
    }

    /**
     * Only the value change matters; touch start and stop are ignored.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
