/*
 * Copies the seek bar position into ActivityCustomize.clockTransparency and shows it as text. The
 * ends 0 and 100 use their own strings, and any other value shows as a percent, so 35 gives "35
 * %". Changes from code count as well as changes from the user, because fromUser is not checked.
 * Touch start and stop do nothing.
 */
package com.jalretix.bestwidgets;

import android.widget.SeekBar;

class ClockTransparencySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ActivityCustomize customize;

    ClockTransparencySeekBarListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (progress) {
            case 0: {
                customize.clockTransparency = 0;
                customize.clockTransparencySeekBarText.setText(customize.getText(R.string.customize_0));
                break;
            }
            case 100: {
                customize.clockTransparency = 100;
                customize.clockTransparencySeekBarText.setText(customize.getText(R.string.customize_100));
                break;
            }
            default: {
                customize.clockTransparency = progress;
                customize.clockTransparencySeekBarText.setText(Integer.toString(progress) + " %");
                break;
            }
        }
        // Copies the text just set, so the two labels always match.
        customize.clockTransparencyText.setText(customize.clockTransparencySeekBarText.getText().toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
