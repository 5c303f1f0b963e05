package com.jalretix.bestwidgets.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalretix.bestwidgets.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Binds the theme host's catalogue to the list shown in ActivityThemes' online mode. Each entry is
 * a preview URL; an installed theme is marked like the applied one in the local list.
 */
public class OnlineThemeAdapter extends BaseAdapter {
    private final Context context;
    private final String[] urls;
    private final int layoutId;
    private final ImageLoader loader = new ImageLoader();
    /**
     * Preview URLs of the themes that are installed. May be null.
     */
    public ArrayList installedUrls;

    public OnlineThemeAdapter(Context context, String[] urls, ArrayList installedUrls, int layoutId) {
        this.context = context;
        this.urls = urls;
        this.installedUrls = installedUrls;
        this.layoutId = layoutId;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public int getCount() {
        return urls.length;
    }

    /**
     * The theme's name: the preview file's name without ".png". For example
     * ".../bkg/Ocean%20Blue.png" gives "Ocean Blue".
     */
    public Object getItem(int position) {
        String fileName = urls[position].substring(urls[position].lastIndexOf('/') + 1);
        try {
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
        return fileName.substring(0, fileName.length() - ".png".length());
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        ThemeViewHolder rowHolder = (ThemeViewHolder) rowView.getTag();
        if (rowHolder == null) {
            rowHolder = new ThemeViewHolder();
            rowHolder.nameView = rowView.findViewById(R.id.theme_entry_name);
            rowHolder.iconView = rowView.findViewById(R.id.theme_entry_icon);
            rowHolder.appliedIcon = rowView.findViewById(R.id.theme_applied);
            rowView.setTag(rowHolder);
        }
        rowHolder.nameView.setText((String) getItem(position));
        if (installedUrls != null && installedUrls.contains(urls[position])) {
            rowHolder.appliedIcon.setVisibility(View.VISIBLE);
        } else {
            rowHolder.appliedIcon.setVisibility(View.GONE);
        }
        loader.load(urls[position], rowHolder.iconView);
        return rowView;
    }
}
