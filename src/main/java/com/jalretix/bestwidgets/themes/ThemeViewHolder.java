package com.jalretix.bestwidgets.themes;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Provides a structure for holding a row's elements,
 * so the subviews are looked up only once per row.
 */
class ThemeViewHolder {
    /**
     * getRowHolder fills these fields with findViewById, which gives null for an id missing from
     * the layout.
     */
    public TextView nameView;
    public ImageView iconView;
    public ImageView appliedIcon;
}
