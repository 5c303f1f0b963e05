/*
 * Opens a dialog for picking a clock animation, with a live preview. It copies the current
 * animation into the activity's pendingSlot, shows the dialog, then fills its radio group from a
 * string array, one button per entry. Option clicks change only pendingSlot and the preview, and
 * ClockAnimationDialogCallback copies pendingSlot into clockAnimation only on the positive button.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

class ClockAnimationClickListener implements View.OnClickListener {

    final ActivityCustomize customize;

    ClockAnimationClickListener(ActivityCustomize act) {
        customize = act;
    }

    @Override
    public void onClick(View v) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(customize);
        builder.title(R.string.customize_clock_animation);
        builder.customView(R.layout.dialog_preview, false);

        builder.positiveText(customize.getResources().getString(R.string.dialog_a));
        builder.negativeText(customize.getResources().getString(R.string.dialog_c));

        // allow for the current clock animation to be selected
        customize.pendingSlot = customize.clockAnimation;

        // Calls on the builder must come before builder.show(), whose result is stored in
        // customize.dialog and searched for views below.
        builder.callback(new ClockAnimationDialogCallback(this));

        customize.dialog = builder.show();

        RelativeLayout previewLayout = (RelativeLayout) customize.dialog.findViewById(R.id.PreviewLayout);
        // The preview first shows the animation that is already selected, before any option is
        // clicked.
        customize.renderClockNumbers(previewLayout, customize.pendingSlot);

        // generate radio group to represent different clock animations
        RadioGroup optionsHandle = (RadioGroup) customize.dialog.findViewById(R.id.Options);
        String[] options = customize.getResources().getStringArray(R.array.clock_animations);
        int ii = 0;
        for (String op : options) {
            RadioButton r = new RadioButton(customize);
            // The id is the entry's index in the animation array, and ClockAnimationOptionListener
            // reads it back into pendingSlot, so ids must stay equal to array positions.
            r.setId(ii);
            r.setText(op);
            r.setChecked(ii == customize.pendingSlot);
            r.setOnClickListener(new ClockAnimationOptionListener(this, previewLayout));
            optionsHandle.addView(r);
            // getLayoutParams only returns params after addView has given the button some, so the
            // sizing must come after adding it.
            r.getLayoutParams().height = customize.skinHelper.dpToPx(customize, 48.0F);
            r.getLayoutParams().width = RadioGroup.LayoutParams.MATCH_PARENT;
            r.setBackgroundResource(R.drawable.selector_bg);
            ii++;
        }
    }
}
