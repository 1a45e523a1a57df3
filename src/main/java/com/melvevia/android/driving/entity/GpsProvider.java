/*
 * Wraps the system LocationManager to hold the device's latest GPS fix, which callers poll through
 * getLocation. If GPS is enabled, the constructor reads the last known fix and subscribes a
 * GpsLocationListener. That listener writes back into the location and locationManager fields it
 * shares with this class. openLocation subscribes again, and closeLocation unsubscribes and drops
 * both manager and listener, after which openLocation returns without doing anything.
 */
package com.melvevia.android.driving.entity;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class GpsProvider {
	Location location = null;
	LocationManager locationManager = null;

	private Context context = null;
	private static final String TAG = "Gps";
	private LocationListener locationListener = new GpsLocationListener(this);

	public GpsProvider(Context context) {
		this.context = context;

		try {
			locationManager = (LocationManager) this.context
					.getSystemService(Context.LOCATION_SERVICE);

			// When GPS is off, nothing is subscribed and location stays null.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// Updates at most every 300 ms, and only after a move of 1 m or more.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 300, 1, locationListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "get GPS permission failed");
		}
	}

	private String getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return locationManager.getBestProvider(criteria, true);
	}

	public Location getLocation() {
		return location;
	}

	public void openLocation() {
		if (locationManager == null || locationListener == null)
			return;

		// Same 300 ms interval as the constructor, but a 3 m distance threshold.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				300, 3, locationListener);
	}

	public void closeLocation() {
		if (locationManager == null)
			return;

		if (locationListener != null)
			locationManager.removeUpdates(locationListener);

		locationListener = null;
		locationManager = null;
	}
}
