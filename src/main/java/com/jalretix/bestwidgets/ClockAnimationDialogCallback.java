/*
 * Commits or cancels the choice made in the clock animation dialog. On the positive button
 * pendingSlot becomes clockAnimation, and the label and widget are refreshed. The negative button
 * only dismisses, leaving clockAnimation unchanged.
 */
package com.jalretix.bestwidgets;

class ClockAnimationDialogCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {

    final ClockAnimationClickListener clickListener;

    ClockAnimationDialogCallback(ClockAnimationClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        clickListener.customize.clockAnimation = clickListener.customize.pendingSlot;
        // The name is looked up after the assignment above, so the label shows the newly chosen
        // animation.
        clickListener.customize.clockAnimationText.setText(clickListener.customize.skinHelper.getClockAnimationName(clickListener.customize.clockAnimation, clickListener.customize));
        clickListener.customize.refreshWidget();
        clickListener.customize.dialog.dismiss();
    }

    @Override
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        clickListener.customize.dialog.dismiss();
    }
}
