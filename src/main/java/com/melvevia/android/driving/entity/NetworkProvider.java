package com.melvevia.android.driving.entity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the latest fix of the network (cell and Wi-Fi) provider, as GpsProvider does for GPS;
 * location stays null until a fix arrives or one was cached.
 */
public class NetworkProvider implements LocationListener {
	Location location = null;
	LocationManager locationManager = null;

	private static final String TAG = "Network";

	public NetworkProvider(Context context) {
		// Without location permission the object lives on with a null location.
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// If the provider is off here, no updates are ever requested, so location stays at
			// null even after it is turned on.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// An update comes at most every 300 ms and only after a move of at least 1 m.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						300, 1, this);
			}
		} catch (Exception e) {
			Log.e(TAG, "get network location permission failed");
		}
	}

	public Location getLocation() {
		return location;
	}

	public void closeLocation() {
		if (locationManager == null)
			return;

		locationManager.removeUpdates(this);
		// Cleared so that a second close returns early.
		locationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			this.location = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Dropping the fix makes getLocation return null until a new one arrives.
		this.location = null;
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
