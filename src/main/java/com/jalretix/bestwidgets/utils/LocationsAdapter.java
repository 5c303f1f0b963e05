/*
 * Backs the location list in ActivityLocations. Each row shows the name with its country code, a
 * check icon when the row matches the selected id, and a type label. Row 0 is labelled as the
 * automatic location and every other row as manual. Rows are recycled: getOrCreateRow inflates
 * only when there is no old view, and getRowHolder caches the row's views in a LocationRowHolder
 * tag. Row 0 also shows a disabled icon when neither the network nor the GPS provider is enabled.
 */
package com.jalretix.bestwidgets.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalretix.bestwidgets.ActivityLocations;
import com.jalretix.bestwidgets.R;

import java.util.ArrayList;

public class LocationsAdapter extends BaseAdapter {

	private final ActivityLocations activity;
	/**
	 * This is a raw list that must hold only SavedLocation items, because getLocation casts each
	 * one.
	 */
	private ArrayList locations;
	private Typeface typeface;
	private int selectedLocationId=0;
	private boolean showSelection=true;
	
	@Override
	public Object getItem(int pos) {
		return getLocation(pos);
	}
	
	public LocationsAdapter(Context context, ArrayList locations, int selected, boolean showSelection) {
		// The context must be an ActivityLocations, or this cast throws ClassCastException.
		activity = (ActivityLocations) context;		
		this.locations = locations;
		selectedLocationId=selected;
		this.showSelection = showSelection;
		
		// The font is loaded once per adapter and applied to every name view.
		typeface = Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
	}
	
	@Override
	public int getCount() {
		return (locations != null) ? locations.size() : 0;
	}

	public SavedLocation getLocation(int pos) {
		return (locations != null) ? (SavedLocation) locations.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		// SavedLocation does not override hashCode, so these ids follow object identity.
		return (locations != null) ? getLocation(pos).hashCode() : 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = getOrCreateRow(convertView);
		LocationRowHolder holder = getRowHolder(view);

		if (locations != null) {
			String name = getLocation(pos).getName();
			if (name != null) {
				String countryCode = getLocation(pos).getCountryCode();
				// Example: name Paris with code FR shows "Paris, FR"; a null or empty code shows
				// the name alone.
				if (countryCode != null && !countryCode.isEmpty())
					name += ", " + countryCode;
				holder.nameView.setText(name);
				holder.nameView.setTypeface(typeface);
			}
			// The check icon compares selectedLocationId with the location id, not with pos.
			if (showSelection && selectedLocationId == getLocation(pos).getLocationId())
				holder.selectedIcon.setVisibility(View.VISIBLE);
			else
				holder.selectedIcon.setVisibility(View.GONE);
			// This is reset on every bind because a recycled row may still show the icon from
			// another position.
			holder.disabledIcon.setVisibility(View.GONE);
			// The first row is the automatic location
			if (pos == 0) {
				holder.typeView.setText(activity.getResources().getString(
						R.string.autolocation));
				// The provider state is queried from the system each time row 0 is bound.
				if (!hasLocationProvider())
					holder.disabledIcon.setVisibility(View.VISIBLE);
			} else
				holder.typeView.setText(activity.getResources().getString(
						R.string.manulocation));
		}

		return view;
	}

	private boolean hasLocationProvider()
	{
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the network and GPS providers count here, not the passive one.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	@SuppressLint("InflateParams")
	private View getOrCreateRow(View convertView) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent and returned unattached; the list attaches it.
			row = inflater.inflate(R.layout.activity_locations_row, null);
		}
		return row;
	}

	private LocationRowHolder getRowHolder(View row) {
		Object tag = row.getTag();
		LocationRowHolder holder;
		// A null tag, or any tag that is not a holder, leads to a fresh lookup, so findViewById
		// runs only on a row's first use.
		if (tag != null && tag instanceof LocationRowHolder) {
			holder = (LocationRowHolder) tag;
		} else {
			holder = new LocationRowHolder();
			holder.nameView = row.findViewById(R.id.location_name);
			holder.typeView = row.findViewById(R.id.location_type);
			holder.selectedIcon = row.findViewById(R.id.location_selected);
			holder.disabledIcon = row.findViewById(R.id.location_disabled);
			row.setTag(holder);
		}
		return holder;
	}

}
