/*
 * Opens a colour picker seeded with the activity's current text colour, and the chosen colour
 * returns through ColorSelectedCallback.
 */
package com.jalretix.bestwidgets;

import android.graphics.Color;
import android.view.View;

import com.jalretix.bestwidgets.utils.colorpicker.ColorPickerDialog;

class ColorPickerClickListener implements View.OnClickListener {
    final ActivityCustomize customize;

    ColorPickerClickListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        // Color.parseColor throws IllegalArgumentException if textColor is not a colour string it
        // can parse.
        int color = Color.parseColor(customize.textColor);
        customize.colorPickerDialog = new ColorPickerDialog(customize, color, new ColorSelectedCallback(this));
        customize.colorPickerDialog.show();
    }
}
