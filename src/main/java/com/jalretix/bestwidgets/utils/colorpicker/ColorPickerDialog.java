package com.jalretix.bestwidgets.utils.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * Shows a {@link ColorPicker} within a dialog.
 */
public class ColorPickerDialog extends AlertDialog {

    /** The color picker UI. */
    ColorPicker colorPicker;
    /** Listener called when the user selects a color. */
    final ColorSelectListener callback;
    /** Listener for the dialog buttons. */
    private DialogInterface.OnClickListener clickListener = new DialogClickHandler(this);

    /**
     * clickListener is built in a field initializer before callback is assigned. This works
     * because the handler reads callback only at click time.
     */
    public ColorPickerDialog(Context context, int initialColor, ColorSelectListener callback) {
        super(context);
        this.callback = callback;

        RelativeLayout layout = new RelativeLayout(context);
        // MATCH_PARENT for both sides. The picker squares itself in onMeasure and is
        // centered.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorPicker = new ColorPicker(context);
        colorPicker.setColor(initialColor);
        layout.addView(colorPicker, lp);

        // OK and Cancel buttons
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), clickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), clickListener);
        setView(layout);
    }
}
