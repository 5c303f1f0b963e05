package com.jalretix.bestwidgets.utils.colorpicker;

/**
 * Receives notifications if the user selects a color.
 */
public interface ColorSelectListener {
    /**
     * color is an opaque ARGB int from ColorPicker.getColor().
     */
    void onColorSelected(int color);
}
