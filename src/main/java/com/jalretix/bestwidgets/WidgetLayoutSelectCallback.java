/*
 * Applies a layout picked in WidgetLayoutClickListener's dialog to ActivityConfig. The label is
 * turned into a layout id and a feature code and shown in the layout text. Then the layout is
 * applied, the dialog closed and the preview redrawn.
 */
package com.jalretix.bestwidgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class WidgetLayoutSelectCallback implements MaterialDialog.ListCallbackSingleChoice {

    final WidgetLayoutClickListener owner;

    WidgetLayoutSelectCallback(WidgetLayoutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Update display
        owner.activity.layoutId = owner.activity.widgetHelper.getElementLayoutId(text.toString(), owner.activity.widgetSize, owner.activity);
        owner.activity.layoutText.setText(text);
        owner.activity.features = owner.activity.widgetHelper.toElementCode(text.toString(), owner.activity);
        // Notify change
        owner.activity.layoutSet = true;
        owner.activity.applyLayout();
        owner.activity.layoutDialog.dismiss();
        owner.activity.updatePreview();
        // Returning true accepts the chosen item.
        return true;
    }
}
