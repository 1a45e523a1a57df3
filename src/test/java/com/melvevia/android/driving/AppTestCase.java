package com.melvevia.android.driving;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.service.RestfulService;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.stub.HostRunner;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.HashUtils;
import com.melvevia.android.driving.view.CustomToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the server stand-in started and reset, a fresh REST client bound to this
 * test's application, and the seed coach's sign-in.
 */
@RunWith(HostRunner.class)
public abstract class AppTestCase {

	protected static final String PHONE = "13812345678";
	protected static final String PASSWORD = "coach123";

	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// The stub is reset after starting so every test begins from the seed data, whatever an
		// earlier test changed.
		StubServer.start();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
		// The REST client keeps the first context it is given; each test has its own application.
		Field instance = RestfulService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the static field cleared, the next getInstance builds a client on this test's
		// application.
		instance.set(null, null);
		RestfulService.getInstance(app);
	}

	/** Signs the seed coach in through the server and stores the session as LoginCallback does. */
	protected Coach signIn() {
		MelveviaUser user = new MelveviaUser();
		user.account = PHONE;
		// The server is given the hash of the password, never the plain text.
		user.password = HashUtils.hash(PASSWORD);
		// A one-element array lets the anonymous callback hand its result back to this method.
		final Object[] answer = new Object[1];
		ServerService.create(app, ServerService.TYPE_REMOTE).login(user, new ServerService.Callback() {
			@Override
			public void onSuccess(Object data) {
				answer[0] = data;
			}

			@Override
			public void onError(int code, String message) {
				answer[0] = message;
			}
		});
		waitUntil(() -> answer[0] != null);
		// On an error the slot holds the message string, so this cast throws and fails the test.
		Coach coach = (Coach) answer[0];
		// commit, not apply, so the session is on disk before the caller reads it.
		prefs.edit().putInt("user_id", coach.id).putString("user_name", coach.name)
				.putString("user_avatar", coach.avatarPath).putString("user_account", PHONE)
				.putString("session_id", coach.sessionId).commit();
		return coach;
	}

	/** Runs the main looper until the condition holds: requests run on real background threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Wall-clock deadline of 15 s, since the work runs on real threads and not on the looper's
		// clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs callbacks the background threads have posted to the main thread.
			ShadowLooper.idleMainLooper();
			try {
				// Gives those threads time to progress without a busy spin.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever was posted just as the condition became true.
		ShadowLooper.idleMainLooper();
	}

	/** The text of the latest CustomToast (it keeps its text in its own view), or null. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	/** Forgets CustomToast's last text, which it would not show again within 2 s (real time). */
	protected static void forgetToasts() {
		try {
			Field last = CustomToast.class.getDeclaredField("lastText");
			last.setAccessible(true);
			last.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the button with this text on the latest dialog, which must be showing. */
	protected static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog showing");
		}
		View button = findText(dialog.getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		button.performClick();
	}

	/** The view under root that shows this text, or null. */
	protected static View findText(View root, String text) {
		// contentEquals compares characters, so styled text also matches. The search is
		// depth-first, and the first match in child order wins.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
