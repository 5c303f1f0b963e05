/*
 * Finds the device's location once. start checks permissions, chooses which providers to listen
 * to, registers one LocationUpdateListener per provider on the main looper, and arms a 20-second
 * TimeoutTask. Either the first update or the timeout calls deliverBestLocation, which unregisters
 * the listeners and reports the newest last known fix among the chosen providers. If the optional
 * dialog is cancelled, LocationCancelListener reports null instead. Those helper classes read the
 * package-private fields directly, so start must run before any of them fires.
 */
package com.jalretix.bestwidgets.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.jalretix.bestwidgets.R;

import java.util.Timer;

public class LocationFinder {
	
	LocationManager locationManager;	
	ProgressDialog progressDialog;

	/**
	 * start records these flags, and deliverBestLocation queries last known locations only for the
	 * providers marked here.
	 */
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean passiveEnabled = false;
	Timer timeoutTimer;	
	LocationCallback callback;	
	/**
	 * start clears this flag and deliverBestLocation sets it, so later listener updates skip
	 * delivery.
	 */
	boolean finished=false;
	
	/**
	 * Each provider gets its own listener so that each can be removed by reference; all three
	 * report back to this finder.
	 */
	LocationListener gpsListener=new LocationUpdateListener(this);
	LocationListener networkListener=new LocationUpdateListener(this);
	LocationListener passiveListener=new LocationUpdateListener(this);
	
	/**
	 * Returns false with nothing registered when neither permission is granted or no usable
	 * provider is on. The dialog argument only acts as a switch: when it is non-null, a new
	 * cancelable dialog is shown and stored in its place.
	 */
	public boolean start(Context context, LocationCallback callback, ProgressDialog progressDialog) {
	
		this.finished=false;
		this.callback = callback;
		// The manager is fetched on the first call and reused after that.
		if (this.locationManager == null)
			this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


		// Either of the two permissions is enough to go on.
		if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
			return false;
		// The GPS and passive providers need the fine permission; with the coarse one alone only
		// the network provider is asked
		boolean finePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		// If a check throws, its flag keeps the value it already had.
		try {				
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {	
		}
		
		try {
			this.passiveEnabled = finePermission && locationManager .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);	
		} catch (Exception ex) {
		}	
		// GPS is only checked when the network provider is off
		if (!networkEnabled)
		{
			try {
				gpsEnabled = finePermission && locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);					
			} catch (Exception ex) {				
			}
		}
			// Example: with only coarse permission and the network provider off, all three flags
			// are false and start returns false.
			if (!gpsEnabled && !networkEnabled && !this.passiveEnabled)
				return false;

			// A minimum time and distance of 0 ask for every update the provider gives; callbacks
			// run on the main thread.
			if (gpsEnabled)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,context.getMainLooper());
			if (networkEnabled)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, networkListener,context.getMainLooper());
			if (this.passiveEnabled)
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveListener,context.getMainLooper());

			timeoutTimer = new Timer();
			// After 20000 ms, TimeoutTask delivers whatever last known location exists, running on
			// the Timer's own thread.
			timeoutTimer.schedule(new TimeoutTask(this), 20000);

			this.progressDialog = progressDialog;
			if (this.progressDialog != null) {
				// The dialog shows the locationsearch string, and cancelling it goes through
				// LocationCancelListener.
				this.progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.locationsearch));
				this.progressDialog.setCancelable(true);
				this.progressDialog
						.setOnCancelListener(new LocationCancelListener(this));
			}
			return true;
	}

	// Stops listening and hands the most recent last known location to the callback
	final void deliverBestLocation() {
		// The flag is set first, so any listener update that arrives after this point does
		// nothing.
		finished=true;
		try {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(passiveListener);
		} catch (SecurityException e) {}
		if (progressDialog != null)
			progressDialog.dismiss();

		// A provider that was not enabled in start keeps a null location here.
		Location gpsLocation = null;		
		Location networkLocation = null;
		Location passiveLocation = null;
		try
		{
		if (this.gpsEnabled)
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (this.networkEnabled)
			networkLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (this.passiveEnabled)
			passiveLocation = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
		}

		// With all three present, the largest getTime wins and ties go to GPS, then network.
		// Example: GPS 100, network 300 and passive 300 picks network.
		if (gpsLocation != null && networkLocation != null
				&& passiveLocation != null) {
			if (gpsLocation.getTime() >= networkLocation.getTime()
					&& gpsLocation.getTime() >= passiveLocation.getTime()) {
				callback.onLocationFound(gpsLocation);
			} else if (networkLocation.getTime() >= passiveLocation.getTime()
					&& networkLocation.getTime() >= gpsLocation.getTime()) {
				callback.onLocationFound(networkLocation);
			} else {
				callback.onLocationFound(passiveLocation);
			}
		} else if (networkLocation != null && passiveLocation != null) {
			// With GPS missing, network wins a tie against passive.
			if (networkLocation.getTime() >= passiveLocation.getTime()) {
				callback.onLocationFound(networkLocation);
			} else {
				callback.onLocationFound(passiveLocation);
			}
		} else if (gpsLocation != null) {
			// Any other mix takes the first non-null in the order GPS, network, passive, without
			// comparing times. So with GPS and passive present, GPS is returned even if passive is
			// newer.
			callback.onLocationFound(gpsLocation);
		} else if (networkLocation != null) {
			callback.onLocationFound(networkLocation);
		} else if (passiveLocation != null) {
			callback.onLocationFound(passiveLocation);
		} else {
			// Null is reported when no enabled provider has a last known location.
			callback.onLocationFound(null);
		}
	}
}
