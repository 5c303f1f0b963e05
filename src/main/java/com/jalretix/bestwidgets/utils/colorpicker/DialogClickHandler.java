/*
 * Handles the two buttons of ColorPickerDialog. OK reads the picker's current color, passes it to
 * the dialog's listener and dismisses the dialog, while Cancel only dismisses it. Other button ids
 * do nothing.
 */
package com.jalretix.bestwidgets.utils.colorpicker;

import android.content.DialogInterface;

/**
 * Handles the buttons in the {@link ColorPickerDialog}.
 */
class DialogClickHandler implements DialogInterface.OnClickListener {

    final ColorPickerDialog dialog;

    DialogClickHandler(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int what) {
        switch (what) {
        case DialogInterface.BUTTON_POSITIVE:
            int col = dialog.colorPicker.getColor();
            dialog.callback.onColorSelected(col);
            dialogInterface.dismiss();
            break;
            
        case DialogInterface.BUTTON_NEGATIVE:
            dialogInterface.dismiss();
            break;
        }
    }
}
