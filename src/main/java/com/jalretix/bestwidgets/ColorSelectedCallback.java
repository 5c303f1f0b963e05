/*
 * Stores the colour chosen in the picker on the activity as a lowercase "#rrggbb" string, then
 * updates the label, the preview swatch and the widget.
 */
package com.jalretix.bestwidgets;

import android.graphics.Color;

import com.jalretix.bestwidgets.utils.colorpicker.ColorSelectListener;

class ColorSelectedCallback implements ColorSelectListener {
    final ColorPickerClickListener clickListener;

    ColorSelectedCallback(ColorPickerClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onColorSelected(int color) {
        // Alpha is dropped, so red 255, green 128 and blue 0 give "#ff8000".
        clickListener.customize.textColor = String.format("#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
        clickListener.customize.textColorText.setText(clickListener.customize.textColor);
        clickListener.customize.textColorPreview.setBackgroundColor(color);
        clickListener.customize.refreshWidget();
    }
}
