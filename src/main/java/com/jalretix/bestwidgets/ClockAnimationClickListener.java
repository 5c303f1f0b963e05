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
        // The dialog shows the clock animation options with a live preview; the choice is held in
        // pendingSlot until the dialog callback copies it.
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(customize);
        builder.a(R.string.customize_clock_animation);
        builder.b(R.layout.dialog_preview, false);

        builder.c(customize.getResources().getString(R.string.dialog_a));
        builder.e(customize.getResources().getString(R.string.dialog_c));

        // allow for the current clock animation to be selected
        customize.pendingSlot = customize.clockAnimation;

        // Calls on the builder must come before builder.c(), whose result is stored in
        // customize.dialog and searched for views below.
        builder.a(new ClockAnimationDialogCallback(this));

        customize.dialog = builder.c();

        RelativeLayout previewLayout = (RelativeLayout) customize.dialog.findViewById(R.id.PreviewLayout);
        // The preview first shows the slot that is currently saved.
        customize.changeClockAnimation(previewLayout, customize.pendingSlot);

        // generate radio group to represent different clock animations
        RadioGroup optionsHandle = (RadioGroup) customize.dialog.findViewById(R.id.Options);
        String[] options = customize.getResources().getStringArray(R.array.clock_animations);
        int ii = 0;
        // Each button's id is its index in R.array.clock_animations, and
        // ClockAnimationOptionListener reads that id back as the slot. The array order must
        // therefore match the slot numbering.
        for (String op : options) {
            RadioButton r = new RadioButton(customize);
            r.setId(ii);
            r.setText(op);
            r.setChecked(ii == customize.pendingSlot);
            r.setOnClickListener(new ClockAnimationOptionListener(this, previewLayout));
            optionsHandle.addView(r);
            // Layout params are set only after addView, which is when the button gets its params.
            // The height is 48 dp converted to pixels.
            r.getLayoutParams().height = customize.skinHelper.dpToPx(customize, 48.0F);
            r.getLayoutParams().width = RadioGroup.LayoutParams.MATCH_PARENT;
            r.setBackgroundResource(R.drawable.selector_bg);
            ii++;
        }
    }
}
