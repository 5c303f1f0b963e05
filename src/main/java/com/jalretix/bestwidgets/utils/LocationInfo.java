/*
 * Holds coordinates copied from a Location. After lookupAddress it also holds a place name and a
 * country code taken from reverse geocoding.
 */
package com.jalretix.bestwidgets.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationInfo {
	private Context context=null;
	
	public String locality=null; //For example San Francisco 
	public String countryCode=null;
	public double latitude=Double.NaN;
	public double longitude=Double.NaN;
	
	public LocationInfo(Location location, Context context) {
		super();
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
				
		this.context=context;
	}
	
	/**
	 * This call blocks on the Geocoder and asks for at most two results. On an IOException or an
	 * empty result, locality and countryCode keep their current values.
	 */
	public void lookupAddress()
	{
		Geocoder coder= new Geocoder(context, Locale.getDefault());
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude))					
		{
			List<Address> addresses;
			try {				 
				addresses = coder.getFromLocation(latitude, longitude, 2);
			} catch (IOException e) {
				return;
			}
			if (addresses!=null && addresses.size()>0) {
				// When two results come back, the second one is used
				Address address;
				if (addresses.size()==2)
					address = addresses.get(1);
				else
					address = addresses.get(0);
				// The name falls back from sub-locality to locality to feature name, moving on
				// only when the previous one is null.
				locality=address.getSubLocality();
				if (locality==null)
					locality=address.getLocality();
				if (locality==null)
					locality=address.getFeatureName();
				
				countryCode = address.getCountryCode();	
			}
		}
	}
}
