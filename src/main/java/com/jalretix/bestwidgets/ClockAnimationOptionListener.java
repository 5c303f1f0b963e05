/*
 * Handles a click on one option in the clock animation dialog. The button's id, its index in the
 * animation array, becomes pendingSlot, the group marks that button checked, and the preview is
 * redrawn.
 */
package com.jalretix.bestwidgets;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

class ClockAnimationOptionListener implements View.OnClickListener {

    final ClockAnimationClickListener owner;
    final RelativeLayout layout;

    ClockAnimationOptionListener(ClockAnimationClickListener owner, RelativeLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        owner.customize.pendingSlot = v.getId();
        ((RadioGroup) v.getParent()).check(owner.customize.pendingSlot);
        owner.customize.renderClockNumbers(layout, owner.customize.pendingSlot);
    }
}
