/*
 * Tests of sign-in by verification code: reaching the screen from the login screen with the
 * account carried over, checks before a code is sent, the server refusing an unregistered phone,
 * the 60-second countdown on the send button, and missing or wrong codes. tap() clicks a view and,
 * if a request opened the loading dialog, waits for it to close. The countdown test steps the main
 * looper's clock one second at a time.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class QuickLoginActivityTest extends AppTestCase {

	@Before
	public void noEarlierToast() {
		forgetToasts();
	}

	private static QuickLoginActivity open(String account) {
		return Robolectric.buildActivity(QuickLoginActivity.class,
				new Intent().putExtra("login_account", account)).setup().get();
	}

	private static void tap(QuickLoginActivity quick, int id) {
		quick.findViewById(id).performClick();
		// loadingDialog stays null when no request was made, for example when the phone fails the
		// local checks.
		if (quick.loadingDialog != null) {
			waitUntil(() -> !quick.loadingDialog.isShowing());
		}
	}

	private static String sendButton(QuickLoginActivity quick) {
		return quick.sendCodeButton.getText().toString();
	}

	@Test
	public void codeSignInFromTheLoginScreenStoresTheCoachAndOpensTheMainScreen() throws Exception {
		LoginActivity login = LoginActivityTest.open();
		((EditText) login.findViewById(R.id.et_account)).setText(PHONE);
		login.findViewById(R.id.tv_login_quick).performClick();
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class, Shadows.shadowOf(next).getIntentClass());
		QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class, next).setup().get();
		assertEquals(PHONE, ((EditText) quick.findViewById(R.id.et_account)).getText().toString());

		tap(quick, R.id.btn_send_code);
		assertEquals(quick.getString(R.string.send_code_tips), toastText());
		((EditText) quick.findViewById(R.id.et_verify_code)).setText(StubServer.code(PHONE));
		tap(quick, R.id.btn_login);
		Intent main = Shadows.shadowOf(quick).getNextStartedActivity();
		assertEquals(MainActivity.class, Shadows.shadowOf(main).getIntentClass());
		assertTrue(quick.isFinishing());
		JSONObject coach = StubServer.snapshot().getJSONObject("coach");
		// A successful sign-in stores the coach id, the account and the session in preferences.
		assertEquals(coach.getInt("CoachId"), prefs.getInt("user_id", -1));
		assertEquals(PHONE, prefs.getString("user_account", null));
		assertEquals(coach.getString("Session"), prefs.getString("session_id", null));
	}

	@Test
	public void sendCodeChecksThePhoneBeforeAskingAndShowsTheServersRefusal() throws Exception {
		QuickLoginActivity quick = open("");
		tap(quick, R.id.btn_send_code);
		assertEquals(quick.getString(R.string.phone_empty), toastText());
		((EditText) quick.findViewById(R.id.et_account)).setText("1381234567");
		tap(quick, R.id.btn_send_code);
		assertEquals(quick.getString(R.string.phone_invalid), toastText());
		assertNull(quick.loadingDialog);

		((EditText) quick.findViewById(R.id.et_account)).setText("13900000000");
		tap(quick, R.id.btn_send_code);
		assertEquals("该手机号未注册", toastText());
		// After the refusal the button is usable again and the server holds no codes.
		assertTrue(quick.sendCodeButton.isEnabled());
		assertEquals(0, StubServer.snapshot().getJSONObject("codes").length());
	}

	@Test
	public void theSendButtonCountsDownSixtySecondsThenComesBack() {
		QuickLoginActivity quick = open(PHONE);
		tap(quick, R.id.btn_send_code);
		// The button reads 59s right after the tap, then one less each second down to 0s. It stays
		// disabled until one more second shows the resend text, 60 seconds in all.
		assertEquals("59s", sendButton(quick));
		for (int left = 58; left >= 0; left--) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(left + "s", sendButton(quick));
		}
		assertFalse(quick.sendCodeButton.isEnabled());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(quick.getString(R.string.resend_code), sendButton(quick));
		assertTrue(quick.sendCodeButton.isEnabled());

		tap(quick, R.id.btn_send_code);
		assertEquals("59s", sendButton(quick));
	}

	@Test
	public void aMissingOrWrongCodeSignsNobodyIn() {
		QuickLoginActivity quick = open(PHONE);
		tap(quick, R.id.btn_login);
		assertEquals(quick.getString(R.string.phone_authcode_emtpy), toastText());

		tap(quick, R.id.btn_send_code);
		// Picks a code that is sure to differ from the one the stub issued.
		String wrong = "000000".equals(StubServer.code(PHONE)) ? "111111" : "000000";
		((EditText) quick.findViewById(R.id.et_verify_code)).setText(wrong);
		tap(quick, R.id.btn_login);
		assertEquals("验证码错误", toastText());
		assertNull(Shadows.shadowOf(quick).getNextStartedActivity());
		// -1 is the default, so no user id was stored.
		assertEquals(-1, prefs.getInt("user_id", -1));
	}
}
