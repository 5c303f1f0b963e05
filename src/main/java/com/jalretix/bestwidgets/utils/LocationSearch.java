/*
 * Forward-geocodes a search string into a raw list of at most ten SavedLocation entries.
 */
package com.jalretix.bestwidgets.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationSearch {
	
	/**
	 * Any exception ends the search and returns whatever was gathered so far, so the list may be
	 * empty but is never null.
	 */
	public static ArrayList searchLocations(String search, Context context)
	{
		ArrayList locations = new ArrayList();   
		Geocoder geocoder= new Geocoder(context, Locale.getDefault());
		try{			
			List<Address> addresses = geocoder.getFromLocationName(search,10);				
			for (Address address : addresses) {
				SavedLocation location = new SavedLocation();
				// The name prefers locality, then sub-locality, then feature name. Addresses with
				// none of these are skipped, and a missing country code becomes an empty string.
				String name = address.getLocality();
				if (name==null)
					name = address.getSubLocality();
				if (name==null)
					name = address.getFeatureName();
				if (name!=null) {
					location.setName(name);
					if (address.getCountryCode()!=null)
						location.setCountryCode(address.getCountryCode());
					else
						location.setCountryCode("");
					location.setLatitude(address.getLatitude());
					location.setLongitude(address.getLongitude());					
					locations.add(location);
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		return locations;
	}
}
