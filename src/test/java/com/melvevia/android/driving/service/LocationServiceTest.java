/*
 * Tests that LocationService sends the last known fix to StubServer, which keeps it as
 * "lastLocation", only while a user is signed in. fix() sets the provider's last known location
 * before the service starts, because the loop reports once at its start. The controller is kept so
 * the service can be destroyed after each test, which ends its loop.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.ui.WelcomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** LocationLoop reports at its start, then every AppConfig.LOCATION_INTERVAL: the fix is set before. */
public class LocationServiceTest extends AppTestCase {

	private ServiceController<LocationService> controller;

	@After
	public void stopService() {
		// the loop ends with its service
		if (controller != null) {
			// Destroying the service stops the loop, so it cannot go on reporting during later
			// tests.
			controller.destroy();
		}
	}

	private void fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(provider, location);
	}

	private LocationService start(Intent intent) {
		controller = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
		return controller.get();
	}

	private static JSONObject kept() {
		// Null until a report arrives, because optJSONObject gives null for a missing key.
		return StubServer.snapshot().optJSONObject("lastLocation");
	}

	@Test
	public void whileSignedInTheProvidersFixReachesTheServer() throws Exception {
		signIn();
		fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// WelcomeActivity starts UpgradeService first and LocationService second, so the first
		// started service is skipped.
		Shadows.shadowOf(welcome).getNextStartedService(); // UpgradeService
		Intent started = Shadows.shadowOf(welcome).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		start(started);
		waitUntil(() -> kept() != null);
		// UserId 1 is the user that signIn() stores.
		assertEquals(1, kept().getInt("UserId"));
		assertEquals(39.9042, kept().getDouble("Latitude"), 1e-9);
		assertEquals(116.4074, kept().getDouble("Longitude"), 1e-9);
	}

	@Test
	public void withoutAGpsFixTheNetworksIsSent() throws Exception {
		signIn();
		// With the network provider enabled and no GPS fix set, the network's fix is the one sent.
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
		start(new Intent(app, LocationService.class));
		waitUntil(() -> kept() != null);
		assertEquals(31.23, kept().getDouble("Latitude"), 1e-9);
	}

	@Test
	public void signedOutNothingIsSent() throws Exception {
		fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074);
		LocationService service = start(new Intent(app, LocationService.class));
		// A non-null networkProvider shows the service has finished its setup. The sleep then
		// gives a report time to go out.
		waitUntil(() -> service.networkProvider != null);
		// a report would reach the server within this
		Thread.sleep(500);
		// Runs any queued main-looper work, so a pending report would already have reached the
		// server.
		ShadowLooper.idleMainLooper();
		assertNull(kept());
	}
}
