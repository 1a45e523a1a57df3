package com.melvevia.android.driving.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.GpsProvider;
import com.melvevia.android.driving.entity.NetworkProvider;

/**
 * While a coach is signed in, reports the latest fix (GPS, else network) every
 * AppConfig.LOCATION_INTERVAL ms; ends when the service is destroyed.
 */
final class LocationLoop implements Runnable {
	final LocationService service;
	final GpsProvider gps;
	final NetworkProvider network;

	/** Made on the main thread, where the providers register for updates. */
	LocationLoop(LocationService service) {
		this.service = service;
		this.gps = new GpsProvider(service);
		this.network = new NetworkProvider(service);
		// Kept on the service so onDestroy closes them.
		service.gpsProvider = gps;
		service.networkProvider = network;
	}

	@Override
	public final void run() {
		SharedPreferences prefs = service.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
		// destroyed is checked once per round, so the loop can outlive the service by up to
		// LOCATION_INTERVAL (60 s) unless the thread is interrupted.
		while (!service.destroyed) {
			// Read on every round: the coach may sign in or out while the service runs.
			service.userId = prefs.getInt("user_id", -1);
			Location location = gps.getLocation() != null ? gps.getLocation() : network.getLocation();
			// -1 means nobody is signed in. Without a fix from either provider, the round reports
			// nothing.
			if (service.userId != -1 && location != null) {
				service.apiClient.reportLocation(service.userId, location);
			}
			try {
				Thread.sleep(AppConfig.LOCATION_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once.
				return;
			}
		}
	}
}
