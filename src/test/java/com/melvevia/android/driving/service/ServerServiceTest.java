/*
 * Checks that failed REST requests send a JSON log datagram to the log host, which StubServer
 * records. The cases are an HTTP 500 on the settings screen's version check, a 200 answer that is
 * not JSON, and a sign-in answered the same way, whose log must not contain the password hash.
 * logged() resets StubServer after reading, so each call waits for a new datagram.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.ui.SettingsActivity;
import com.melvevia.android.driving.util.HashUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class ServerServiceTest extends AppTestCase {

	/** The datagram the log host got, after clearing it. */
	private static JSONObject logged() throws Exception {
		waitUntil(() -> StubServer.lastLog() != null);
		JSONObject log = new JSONObject(StubServer.lastLog());
		// Resetting after reading means the next call waits for the next datagram instead of
		// seeing this one again.
		StubServer.reset();
		return log;
	}

	@Test
	public void aFailedRequestSendsItsLogToTheLogHost() throws Exception {
		// Clears earlier toasts, so toastText() only sees the one this click raises.
		forgetToasts();
		signIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The next request to StubServer is answered with status 500.
		StubServer.failNext(500);
		settings.findViewById(R.id.lyt_version_info).performClick();
		// Idling 500 ms of looper time runs the delayed work the click starts.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitUntil(() -> toastText() != null);
		assertEquals(settings.getString(R.string.check_failed), toastText());
		JSONObject log = logged();
		// An HTTP status failure logs at level "4". The non-JSON answer below logs at "5".
		assertEquals("4", log.getString("Level"));
		assertEquals("Server Error", log.getString("Context"));
		assertEquals("Android", log.getString("Type"));
		assertEquals("localhost", log.getString("SystemName"));
		// Time is in seconds and must fall within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - log.getLong("Time")) < 60);
		assertTrue(log.getString("Message"), log.getString("Message")
				.matches("(?s)http status code:500\n.*request url:http://localhost/api/appversion\\?.*"));

		// an answer that is not JSON
		StubServer.failNext(200);
		settings.findViewById(R.id.lyt_version_info).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		log = logged();
		assertEquals("5", log.getString("Level"));
		assertTrue(log.getString("Message"), log.getString("Message").startsWith("detail:server data not valid json"));

		// a sign-in so answered: its password stays out of the log
		MelveviaUser user = new MelveviaUser();
		user.account = PHONE;
		user.password = HashUtils.hash(PASSWORD);
		StubServer.failNext(200);
		// A null callback is used because only the log is checked.
		ServerService.create(app, ServerService.TYPE_REMOTE).login(user, null);
		// The hashed password sent in the request must not appear in the logged message.
		assertFalse(logged().getString("Message").contains(user.password));
	}
}
