/*
 * Checks the login screen against the stub server. A password sign-in reached from the launcher
 * stores the coach's id, name, avatar, account and session in preferences, then opens the main
 * screen in a new task. Input errors are caught before any request, and a wrong password stores
 * nothing. The remember box fills in or clears the fields on the next visit, and five quick taps
 * on the mode label write the next app mode to a file. signInAs waits for the loading dialog to
 * close, so the assertions after it see the server's answer.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LoginActivityTest extends AppTestCase {

	@Before
	public void noEarlierToast() {
		forgetToasts();
	}

	/**
	 * Builds the screen without an intent. It is package-private rather than private.
	 */
	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	/** Types the account and password and taps the login button; waits for the answer. */
	private static void signInAs(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// loadingDialog exists only once a request has been sent, so this helper needs input that
		// the screen does not reject locally.
		waitUntil(() -> !login.loadingDialog.isShowing());
	}

	@Test
	public void passwordSignInFromTheLauncherStoresTheCoachAndOpensTheMainScreen() throws Exception {
		// With the guide turned off, the welcome screen goes to login instead of the guide.
		prefs.edit().putBoolean("show_guide_page", false).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class, Shadows.shadowOf(next).getIntentClass());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

		signInAs(login, PHONE, PASSWORD);
		Intent main = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class, Shadows.shadowOf(main).getIntentClass());
		// NEW_TASK with CLEAR_TASK makes the main screen replace the whole task, login included.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		assertTrue(login.isFinishing());
		// Each stored value must match the coach record on the server, including the session this
		// sign-in created.
		JSONObject coach = StubServer.snapshot().getJSONObject("coach");
		assertEquals(coach.getInt("CoachId"), prefs.getInt("user_id", -1));
		assertEquals(coach.getString("Name"), prefs.getString("user_name", null));
		assertEquals(coach.getString("Avatar"), prefs.getString("user_avatar", null));
		assertEquals(PHONE, prefs.getString("user_account", null));
		assertEquals(coach.getString("Session"), prefs.getString("session_id", null));
	}

	@Test
	public void theLoginButtonIsOnOnlyWhileBothFieldsHoldText() {
		LoginActivity login = open();
		EditText account = login.findViewById(R.id.et_account);
		EditText password = login.findViewById(R.id.et_password);
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		account.setText(PHONE);
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		password.setText(PASSWORD);
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		account.setText("");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void emptyFieldsAndABadPhoneNumberAreToldAndNothingIsSent() throws Exception {
		LoginActivity login = open();
		// performClick calls the listener even though the button is disabled, so the empty-field
		// check is reached.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.phone_password_emtpy), toastText());

		((EditText) login.findViewById(R.id.et_account)).setText("23812345678");
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		// Now there is a password, but the account has eleven digits starting with 2, and the
		// phone check rejects it.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.phone_invalid), toastText());
		assertNull(login.loadingDialog);
		// Session is still null on the server, which shows that no sign-in request reached it.
		assertTrue(StubServer.snapshot().getJSONObject("coach").isNull("Session"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStoresNothing() {
		LoginActivity login = open();
		signInAs(login, PHONE, "wrong");
		assertEquals("密码错误", toastText());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		assertEquals(-1, prefs.getInt("user_id", -1));
	}

	@Test
	public void rememberedPasswordIsFilledInOnTheNextVisitAndForgottenWhenUnticked() {
		// A sign-in with the box ticked saves the password for the next visit.
		signInAs(open(), PHONE, PASSWORD);
		LoginActivity again = open();
		assertEquals(PHONE, text(again, R.id.et_account));
		assertEquals(PASSWORD, text(again, R.id.et_password));

		((CheckBox) again.findViewById(R.id.ckb_remember_password)).setChecked(false);
		// Unticking the box alone, without signing in again, keeps the account but drops the
		// password on the next visit.
		LoginActivity third = open();
		assertEquals(PHONE, text(third, R.id.et_account));
		assertEquals("", text(third, R.id.et_password));
		assertFalse(((CheckBox) third.findViewById(R.id.ckb_remember_password)).isChecked());
	}

	@Test
	public void fiveQuickTapsOnTheModeLabelSwitchTheNextStartsMode() throws Exception {
		// The mode file lives in the app directory on external storage, so the storage is reported
		// as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(StorageUtils.getAppDirectory(), "app_mode.properties");
		LoginActivity login = open();
		TextView mode = login.findViewById(R.id.tv_app_mode);
		// Four taps are one too few, and nothing is written even after 500 ms.
		for (int i = 0; i < 4; i++) {
			mode.performClick();
		}
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(file.exists());

		// Taps 400 ms apart still count as one run of five.
		for (int i = 0; i < 5; i++) {
			mode.performClick();
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The modes cycle from Release to Beta to Test and back to Release, so the expected value
		// follows from the current mode.
		String expected = AppConfig.appMode.equals("Release") ? "Beta" : AppConfig.appMode.equals("Beta") ? "Test" : "Release";
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} finally {
			file.delete();
		}
		assertEquals(expected, properties.getProperty("APP_MODE"));
		assertEquals("已经转为" + expected + "版本", toastText());
	}
}
