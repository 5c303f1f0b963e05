/*
 * Backs the app chooser's list. setEntries supplies the rows and setIcons supplies a map from
 * package name to icon, and getView binds each row's label and the icon stored under its package
 * name. Both setters only replace the stored reference and call no notifyDataSetChanged.
 */
package com.jalretix.bestwidgets.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretix.bestwidgets.ActivityConfig;
import com.jalretix.bestwidgets.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The apps list of the app chooser: icon and label per app, icons arrive after the labels */
public class AppListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<AppEntry> entries = new ArrayList<>();
    /**
     * Starts empty, so rows drawn before setIcons get a null icon and show none.
     */
    private Map<String, Drawable> icons = new HashMap<>();

    public AppListAdapter(ActivityConfig config) {
        inflater = LayoutInflater.from(config);
    }

    public void setEntries(List<AppEntry> entries) {
        this.entries = entries;
    }

    public void setIcons(Map<String, Drawable> icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public AppEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; both of its views are set again below, so no earlier
        // app shows through.
        if (row == null)
            row = inflater.inflate(R.layout.activity_config_app_row, parent, false);

        AppEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.app_label)).setText(entry.getLabel());
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(icons.get(entry.getPackageName()));
        return row;
    }
}
