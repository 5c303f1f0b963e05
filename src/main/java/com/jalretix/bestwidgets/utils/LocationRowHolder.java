/*
 * Caches the views of one location list row, stored as its tag.
 */
package com.jalretix.bestwidgets.utils;

import android.widget.ImageView;
import android.widget.TextView;

class LocationRowHolder {
	public TextView nameView;
	public TextView typeView;
	public ImageView selectedIcon;
	public ImageView disabledIcon;
}
