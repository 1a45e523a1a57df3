/*
 * Checks behaviour shared by the app's screens under Robolectric. A session ended on the stub
 * server, or a signed-in screen opened with no user, brings up an offline dialog whose button
 * opens login in a fresh task. The connectivity broadcast shows or hides a no-network banner. The
 * helpers read the latest dialog and the next started intent, so each check has to follow straight
 * after the action that produces it.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BaseActivityTest extends AppTestCase {

	/**
	 * Returns the latest dialog only while it is showing and its view tree holds the text,
	 * otherwise null. This lets waitUntil poll for the dialog and lets assertNull prove that no
	 * such dialog is up.
	 */
	private static Dialog showing(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing()
				&& findText(dialog.getWindow().getDecorView(), text) != null ? dialog : null;
	}

	/**
	 * Consumes the activity's next started intent. Its flags must equal exactly NEW_TASK plus
	 * CLEAR_TASK, so any extra flag fails the check.
	 */
	private static void assertLoginOpenedBy(Activity activity) {
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class, Shadows.shadowOf(next).getIntentClass());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test
	public void aSessionTakenElsewhereEndsTheSessionWithTheOfflineDialogOnTheCurrentScreen() {
		signIn();
		StubServer.signInElsewhere();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tips = main.getString(R.string.logout_tips);
		waitUntil(() -> showing(tips) != null);

		// The sign-out clears the user id and the session id but keeps the account name.
		assertEquals(-1, prefs.getInt("user_id", -1));
		assertNull(prefs.getString("session_id", null));
		assertEquals(PHONE, prefs.getString("user_account", null));
		clickDialogButton("我知道了");
		assertLoginOpenedBy(main);
	}

	@Test
	public void aSignedInScreenResumedWithoutAUserIsForcedOfflineButTheSignInScreensAreNot() {
		String forced = "您被强制下线，请重新登录！";
		// Both sign-in screens are set up with nobody signed in, and neither may raise the dialog.
		Robolectric.buildActivity(LoginActivity.class).setup();
		Robolectric.buildActivity(QuickLoginActivity.class).setup();
		assertNull(showing(forced));

		// Without a user, a signed-in screen raises the dialog as soon as it is set up.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNotNull(showing(forced));
		clickDialogButton("确定");
		assertLoginOpenedBy(settings);
	}

	@Test
	public void theNoNetworkBannerFollowsConnectivity() {
		signIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View banner = settings.findViewById(R.id.lyt_disconnect);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Each state change is a broadcast followed by draining the main looper, because the
		// banner changes only after the receiver has run there.
		Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// Tapping the visible banner starts the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());

		Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, banner.getVisibility());

		// Having no active network at all shows the banner, just as the DISCONNECTED info did.
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
