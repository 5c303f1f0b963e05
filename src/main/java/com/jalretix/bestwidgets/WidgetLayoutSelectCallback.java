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
        owner.activity.selectedLayout = owner.activity.layoutHelper.getLayout(text.toString(), owner.activity.widgetType, owner.activity);
        owner.activity.layoutText.setText(text);
        owner.activity.layoutStyle = owner.activity.layoutHelper.getLayoutStyle(text.toString(), owner.activity);
        // Notify change
        owner.activity.settingsChanged = true;
        owner.activity.applyLayout();
        // Relies on WidgetLayoutClickListener having stored the dialog before any selection
        // arrives.
        owner.activity.layoutDialog.dismiss();
        owner.activity.refreshPreview();
        return true;
    }
}
