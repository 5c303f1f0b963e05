/*
 * Feeds a list of theme names to a list view in ActivityThemes, building one row per entry.
 * getView reuses a recycled row when one is passed in, and keeps the row's subviews in a
 * ThemeViewHolder stored in the row's tag. Position 0 always shows the localized default theme
 * with a bundled drawable. Every other position shows the list entry's name and a PNG preview read
 * from external storage. A row's applied marker comes from comparing its theme with
 * activity.skinName, so rows must be rebuilt after skinName changes.
 */
package com.jalretix.bestwidgets.themes;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalretix.bestwidgets.ActivityThemes;
import com.jalretix.bestwidgets.R;

import java.io.File;
import java.util.List;

/**
 * Binds theme name entries and their respective preview icons
 * to a list shown in ActivityThemes
 */
public class ThemeAdapter extends BaseAdapter {
    /**
     * The cast context supplies the resources, the package name, skinName and the inflater
     * service.
     */
    private final ActivityThemes activity;
    private final int layoutId;
    /**
     * The text before the first "/" picks the default drawable, and the full value prefixes every
     * preview path.
     */
    private String themeDir = "";
    private List themes;

    /**
     * The context must be an ActivityThemes, or the cast throws ClassCastException.
     */
    public ThemeAdapter(Context context, List themes, int layoutId, String themeDir) {
        System.gc();
        this.activity = (ActivityThemes) context;
        this.layoutId = layoutId;
        this.themes = themes;
        this.themeDir = themeDir;
    }

    public int getCount() {
        // A null list counts as zero rows, so the list never asks for a view.
        return themes != null ? themes.size() : 0;
    }

    public Object getItem(final int position) {
        return getThemeName(position);
    }

    public String getThemeName(final int position) {
        return themes != null ? (String) themes.get(position) : "";
    }

    public long getItemId(int position) {
        // The id is the name's hashCode, so duplicate names get equal ids.
        return themes != null ? ((String) themes.get(position)).hashCode() : 0;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {
        View rowView = getOrCreateRow(convertView);
        ThemeViewHolder rowHolder = getRowHolder(rowView);

        // Index 0 never shows the list's own entry at that index; its row is always the default
        // theme.
        if (position == 0) {
            rowHolder.nameView.setText(activity.getResources().getString(R.string.theme_default));

            // The default row is marked applied only while activity.skinName is empty.
            if (activity.skinName.contentEquals("")) {
                rowHolder.appliedIcon.setVisibility(View.VISIBLE);
            } else {
                rowHolder.appliedIcon.setVisibility(View.GONE);
            }

            // For themeDir "clocks/" the split gives "clocks", so this looks up drawable
            // default_clocks; getIdentifier returns 0 when no such drawable exists.
            int defaultImageResource = activity.getResources().getIdentifier("drawable/default_" + themeDir.split("/")[0], null, activity.getPackageName());
            // The resource id is appended to an android.resource URI under the app's package, so
            // setImageURI loads the bundled drawable.
            Uri imageUri = Uri.parse("android.resource://com.jalretix.bestwidgets/" + defaultImageResource);
            rowHolder.iconView.setImageURI(imageUri);
        } else {
            if (themes != null) {
                rowHolder.nameView.setText(getThemeName(position));

                // The match ignores case, so an entry "Blue" counts as applied when skinName
                // is "blue".
                if (((String)themes.get(position)).equalsIgnoreCase(activity.skinName)) {
                    rowHolder.appliedIcon.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.appliedIcon.setVisibility(View.GONE);
                }
                loadPreview(position, rowHolder.iconView);
            }
        }
        return(rowView);
    }

    /**
     * The preview path is themes/ + themeDir + name + "/" + name + ".png". For example, "clocks/"
     * and "Blue" give themes/clocks/Blue/Blue.png, so themeDir needs its trailing slash. When no
     * file exists the image view is cleared, so a recycled row shows no other theme's preview.
     */
    private void loadPreview(int position, ImageView imageView) {
        File dir = Environment.getExternalStorageDirectory();
        File fileName = new File(dir + "/Android/data/com.jalretix.bestwidgets/files/themes/" + themeDir +
                                 themes.get(position) + "/" + themes.get(position) + ".png");

        if (fileName.exists()) {
            Uri imageUri = Uri.parse(fileName.toString());
            imageView.setImageURI(imageUri);
        } else
            imageView.setImageDrawable(null);
    }

    /**
     * Returns the recycled view when given one; otherwise inflates layoutId without attaching it
     * to a parent.
     */
    private View getOrCreateRow(View row) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(layoutId, null);
         } else {
            return row;
        }
    }

    /**
     * The subviews are looked up only when the tag holds no ThemeViewHolder; the new holder is
     * stored in the tag, so later calls for the same recycled row skip findViewById.
     */
    private ThemeViewHolder getRowHolder(View row) {
        ThemeViewHolder rowHolder = null;
        Object tag = row.getTag();
        if (tag == null || !(tag instanceof ThemeViewHolder)) {
            rowHolder = new ThemeViewHolder();
            rowHolder.nameView = row.findViewById(R.id.theme_entry_name);
            rowHolder.iconView = row.findViewById(R.id.theme_entry_icon);
            rowHolder.appliedIcon = row.findViewById(R.id.theme_applied);
            row.setTag(rowHolder);
        } else {
	    rowHolder = (ThemeViewHolder) tag;
        }
        return rowHolder;
    }
}
