/*
 * Checks the change-password screen against the stub server. A correct submission stores the new
 * password's hash and the screen closes after a delay. Bad input is refused locally with a toast,
 * and a refusal from the server keeps the screen open. Every test starts with no earlier toast and
 * a signed-in coach, and serverPassword reads the stored value from the server snapshot.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.*;

import android.content.Intent;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.HashUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class ChangePasswordActivityTest extends AppTestCase {

	@Before
	public void signInFirst() {
		forgetToasts();
		signIn();
	}

	private static String serverPassword() {
		// The server keeps a hash, so the tests compare this value with HashUtils.hash of the
		// plain text.
		return StubServer.snapshot().optJSONObject("coach").optString("Password");
	}

	/** Fills the three fields and taps the toolbar's confirm icon. */
	private static ChangePasswordActivity submit(ChangePasswordActivity a, String old, String pw, String confirm) {
		a.oldPasswordEdit.setText(old);
		a.newPasswordEdit.setText(pw);
		a.confirmPasswordEdit.setText(confirm);
		a.findViewById(R.id.ib_right_icon).performClick();
		return a;
	}

	@Test
	public void theRightOldPasswordChangesItOnTheServerAndClosesTheScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.lyt_change_password).performClick();
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		ChangePasswordActivity a = submit(Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get(),
				PASSWORD, "newPass99", "newPass99");
		waitUntil(() -> toastText() != null);
		assertEquals(a.getString(R.string.change_success), toastText());
		// the hash the server's sign-in compares
		assertEquals(HashUtils.hash("newPass99"), serverPassword());
		// The screen closes only after a delay, which 2.5 s of looper time covers.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void badInputGetsItsOwnToastAndSendsNothing() {
		// Each row holds the old, new and confirm texts and the expected toast. The rows are an
		// empty old password, five characters, an underscore, a confirmation that differs, and a
		// new password equal to the old one.
		String[][] cases = { { "", "newPass99", "newPass99", app.getString(R.string.tips_empty_password) },
				{ PASSWORD, "abc12", "abc12", app.getString(R.string.tips_error_format_password) },
				{ PASSWORD, "new_pass99", "new_pass99", app.getString(R.string.tips_error_format_password) },
				{ PASSWORD, "newPass99", "newPass98", app.getString(R.string.tips_change_password) },
				{ PASSWORD, PASSWORD, PASSWORD, app.getString(R.string.tips_same_password) } };
		for (String[] c : cases) {
			ChangePasswordActivity a = submit(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(),
					c[0], c[1], c[2]);
			assertEquals(c[3], toastText());
			// the loading dialog comes with a request
			assertNull(c[3], a.loadingDialog);
		}
		// None of the five attempts reached the server, so the original hash is still stored.
		assertEquals(HashUtils.hash(PASSWORD), serverPassword());
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessageAndKeepsTheScreen() {
		ChangePasswordActivity a = submit(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(),
				"wrong123", "newPass99", "newPass99");
		waitUntil(() -> toastText() != null);
		// The toast carries the server's own message, and the screen stays open past the closing
		// delay.
		assertEquals("原密码错误", toastText());
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertFalse(a.isFinishing());
		assertEquals(HashUtils.hash(PASSWORD), serverPassword());
	}
}
