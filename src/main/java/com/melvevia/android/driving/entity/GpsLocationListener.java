/*
 * Receives GPS callbacks for a GpsProvider and keeps that provider's package-private location
 * field current. A new fix replaces it, a disabled provider clears it to null, and a re-enabled
 * provider seeds it from the system's last known fix.
 */
package com.melvevia.android.driving.entity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	final GpsProvider provider;

	GpsLocationListener(GpsProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			provider.location = location;
			
			StringBuilder sb = new StringBuilder();
			sb.append("location:");
			sb.append(provider.location.getProvider());
			sb.append(",");
			sb.append(provider.location.getLatitude());
			sb.append(",");
			sb.append(provider.location.getLongitude());
			
			new StringBuilder(sb.toString());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// The field named provider, not the String parameter that shadows it.
		this.provider.location = null;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Location location = this.provider.locationManager
				.getLastKnownLocation(provider);
		// With no cached fix the earlier value is kept.
		if (location != null) {
			this.provider.location = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
