/*
 * Tests the app's push receiver by broadcasting the push client's actions with a notification id,
 * a payload and a registration id, then checking preferences, the notification bar, dialogs and
 * started activities. A payload of {"Type":1} is a forced logout, which clears the stored session.
 * What else happens depends on whether an app screen is on top of the task. shown() posts a
 * notification under SHOWN before a push, so the tests can see whether the receiver cancels it.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.ui.FeedbackActivity;
import com.melvevia.android.driving.ui.LoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

public class JPushReceiverTest extends AppTestCase {

	private static final int SHOWN = 7;

	/** The push client's broadcast, reaching the receiver the manifest declares. */
	private void push(String action, String extra) {
		// The same string fills both the payload and the registration id, so one helper serves
		// registration and notification actions alike.
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, SHOWN)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, extra));
		// The broadcast is delivered on the main looper, so idling the looper runs the receiver
		// before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The notification bar, where the push client has shown a notification under SHOWN. */
	private ShadowNotificationManager shown() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts an empty notification under SHOWN, as the push client would, so that a cancel by
		// the receiver shows up as a null lookup.
		nm.notify(SHOWN, new Notification());
		return Shadows.shadowOf(nm);
	}

	private void inFront(ComponentName top) {
		// A single running task whose top activity tells the receiver whether the app is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Test
	public void aRegistrationIdIsStoredAndSentToTheServerWhenSignedIn() {
		// Before sign-in, the id is only stored.
		push(JPushInterface.ACTION_REGISTRATION_ID, "reg-1");
		assertEquals("reg-1", prefs.getString("regist_id", null));
		signIn();
		push(JPushInterface.ACTION_REGISTRATION_ID, "reg-2");
		assertEquals("reg-2", prefs.getString("regist_id", null));
		// Once signed in, the id also reaches the server as the coach's PushToken. The upload is
		// asynchronous, so the test polls for it.
		waitUntil(() -> "reg-2".equals(StubServer.snapshot().optJSONObject("coach").optString("PushToken")));
	}

	@Test
	public void aForcedLogoutWithTheAppInFrontShowsTheOfflineDialog() {
		signIn();
		FeedbackActivity front = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		inFront(front.getComponentName());
		ShadowNotificationManager bar = shown();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"Type\":1}");
		// With the app in front, the notification is cancelled, the session keys are removed and
		// the offline dialog appears.
		assertNull(bar.getNotification(SHOWN));
		assertFalse(prefs.contains("user_id") || prefs.contains("session_id"));
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.logout_tips)));
		// Dismissing the dialog makes the front activity start LoginActivity.
		clickDialogButton("我知道了");
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(front).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aForcedLogoutWithTheAppBehindClearsTheStoredSession() {
		signIn();
		// A launcher on top means the app is behind: the session is still cleared, but the
		// notification stays.
		inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		ShadowNotificationManager bar = shown();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"Type\":1}");
		assertFalse(prefs.contains("user_id") || prefs.contains("user_name"));
		assertNotNull(bar.getNotification(SHOWN));
	}

	@Test
	public void anOpenedForcedLogoutOpensLoginWithTheDialog() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"Type\":1}");
		Intent login = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The exact flags are compared, and both must be set so that login replaces the whole
		// task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		// LoginActivity shows the forced-logout dialog when it is built from that intent.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您被强制下线，请重新登录！"));
	}

	@Test
	public void signedOutNotificationsAreCancelledSignedInOtherTypesAreLeft() {
		ShadowNotificationManager bar = shown();
		// While signed out, a notification of any type is cancelled.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"Type\":2}");
		assertNull(bar.getNotification(SHOWN));

		signIn();
		// Posts the notification again, because the earlier push cancelled it.
		shown();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"Type\":2}");
		assertNotNull(bar.getNotification(SHOWN));
		// and so is one with no payload
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		assertNotNull(bar.getNotification(SHOWN));
		assertTrue(prefs.contains("user_id"));
	}
}
