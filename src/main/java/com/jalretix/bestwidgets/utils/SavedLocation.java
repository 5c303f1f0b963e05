/*
 * Plain data record for a location entry, with an id, display name, country code, coordinates and
 * a time-zone name.
 */
package com.jalretix.bestwidgets.utils;

import java.util.TimeZone;

public class SavedLocation {
	private int locationId;
	private String name;
	private String countryCode;
	private double latitude;
	private double longitude;
	private String timeZoneName;
	
	/**
	 * Defaults are id 0, empty name and country code, and coordinates 0,0. The time-zone name is
	 * the device default zone's display name at construction time, not one derived from the
	 * coordinates.
	 */
	public SavedLocation() {
		super();
		locationId=0;
		name="";
		countryCode="";
		latitude=0;
		longitude=0;
		timeZoneName=TimeZone.getDefault().getDisplayName();
	}
	
	public int getLocationId() {
		return locationId;
	}
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}
	
}
