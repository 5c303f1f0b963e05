/*
 * Keeps backgroundTransparency equal to the seek bar's progress and shows it as text in two
 * labels. Neither the widget nor the preview is refreshed here; only the stored value and the
 * labels change.
 */
package com.jalretix.bestwidgets;

import android.widget.SeekBar;

class WidgetTransparencySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ActivityCustomize customize;

    WidgetTransparencySeekBarListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The ends 0 and 100 get string resources as labels; every other value is stored unchanged
        // and shown as a percentage.
        switch (progress) {
            case 0: {
                customize.backgroundTransparency = 0;
                customize.widgetTransparencySeekBarText.setText(customize.getText(R.string.customize_0));
                break;
            }
            case 100: {
                customize.backgroundTransparency = 100;
                customize.widgetTransparencySeekBarText.setText(customize.getText(R.string.customize_100));
                break;
            }
            default: {
                customize.backgroundTransparency = progress;
                // For example, progress 35 stores 35 and shows "35 %", with a space before the
                // sign.
                customize.widgetTransparencySeekBarText.setText(Integer.toString(progress) + " %");
                break;
            }
        }
        // Copies the seek bar label so both views show the same text.
        customize.widgetTransparencyText.setText(customize.widgetTransparencySeekBarText.getText().toString());
    }

    /**
     * Tracking start and stop need no handling; every change is applied in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
