/*
 * Robolectric tests of the settings screen against the stub server. They cover the version row,
 * which asks the server for an update, offers a cached newer version or, after five quick taps,
 * cycles the app mode; and the logout button, which confirms, tells the server and opens login.
 * Each test starts signed in with external storage mounted. The after hook resets the static
 * AppConfig.appMode so one test's mode never reaches the next. Helpers open the screen fully set
 * up, tap the version row and advance the looper, read the upgrade badge, and seed the preference
 * keys that describe a known version.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.service.DownloadService;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class SettingsActivityTest extends AppTestCase {

	@Before
	public void signInFirst() {
		forgetToasts();
		// storage mounted, where app_mode.properties and the APK are kept
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The logout tests later check that user_id, session_id and user_name are gone while
		// user_account remains, so every test needs the keys that signing in leaves in prefs.
		signIn();
	}

	@After
	public void backToRelease() {
		// appMode is static: without this reset the suffix and mode-cycle tests would leave their
		// last mode set for whichever test runs next.
		AppConfig.appMode = "Release";
	}

	private static SettingsActivity open() {
		// setup() takes the activity through create, start and resume, so the version row and
		// badge exist before the helpers read them.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Taps the version row n times, then lets the 500 ms window end. */
	private static SettingsActivity tapVersion(SettingsActivity settings, int n) {
		for (int i = 0; i < n; i++) {
			settings.findViewById(R.id.lyt_version_info).performClick();
		}
		// All taps are made before the clock moves, so n taps fall inside one window: five count
		// as the quick taps that switch mode, while three in the mode test do not.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return settings;
	}

	private static int badge(SettingsActivity settings) {
		return settings.findViewById(R.id.tv_upgrade).getVisibility();
	}

	/**
	 * Fakes an earlier check's answer. The codes are picked around the installed one: 1 leaves the
	 * badge hidden and 3 shows it.
	 */
	private void cache(int versionCode, String name) {
		prefs.edit().putInt("version_code", versionCode).putString("version_name", name).putString("update_info", "新功能")
				.putString("download_url", "http://localhost/files/x.apk").commit();
	}

	/**
	 * Walks the real route from the mine tab to settings, so the intent the mine row builds is the
	 * one that starts the screen.
	 */
	@Test
	public void oneTapAsksTheServerAndANewerVersionOffersTheUpdate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyt_tab_mine).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.lyt_settings).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		SettingsActivity settings = tapVersion(Robolectric.buildActivity(SettingsActivity.class, next).setup().get(), 1);
		// With nothing cached, the tap asks the server and the answer arrives later, so the test
		// waits for the dialog instead of asserting right after the tap.
		waitUntil(() -> settings.versionDialog != null);
		assertEquals(View.VISIBLE, badge(settings));
		assertNotNull(findText(settings.versionDialog.getWindow().getDecorView(),
				"发现新版本：1.1 :\n\n1.界面优化 2.新增消息通知功能 3.修复已知问题"));
		clickDialogButton(settings.getString(R.string.update_later));
		// Later only dismisses the dialog; the screen must stay open.
		assertFalse(settings.versionDialog.isShowing() || settings.isFinishing());

		tapVersion(settings, 1);
		// The dialog field is already filled from the first tap, so this wait is on isShowing
		// rather than on non-null.
		waitUntil(() -> settings.versionDialog.isShowing());
		clickDialogButton(settings.getString(R.string.update_now));
		// Update now starts DownloadService, not an activity; its URL is compared with the stub's
		// own snapshot rather than written out here.
		Intent service = Shadows.shadowOf(settings).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(StubServer.snapshot().optJSONObject("version").optString("DownloadUrl"),
				((VersionResult) service.getSerializableExtra("version_info")).downloadUrl);
	}

	@Test
	public void theVersionRowShowsTheManifestsNameWithTheModesSuffix() {
		// Each pair is a mode and the text expected for a manifest versionName of 1.0.0: Release
		// adds nothing, the other modes append an underscore and their name.
		String[][] modes = { { "Release", "1.0.0" }, { "Beta", "1.0.0_Beta" }, { "Test", "1.0.0_Test" } };
		for (String[] mode : modes) {
			AppConfig.appMode = mode[0];
			assertEquals(mode[1], ((TextView) open().findViewById(R.id.tv_version)).getText().toString());
		}
	}

	@Test
	public void aKnownNewerVersionShowsTheBadgeAndOneTapOffersItWithoutAsking() {
		cache(1, "1.0.0");
		assertEquals(View.GONE, badge(open()));
		// Code 3 is newer than the installed code, so the badge shows as soon as the screen opens.
		cache(3, "9.9");
		SettingsActivity settings = open();
		assertEquals(View.VISIBLE, badge(settings));
		tapVersion(settings, 1);
		assertNotNull(findText(settings.versionDialog.getWindow().getDecorView(), "发现新版本：9.9 :\n\n新功能"));
		// No loading dialog was made and the dialog was asserted without waiting, so the cached
		// version is offered without asking the server.
		assertNull(settings.loadingDialog);
	}

	@Test
	public void withNoNewerVersionTheToastSaysSoAndTheCachedStateIsCleared() {
		// With the installed code raised to 2, cached code 2 is not newer. The tap asks the
		// server, whose answer is not newer either, so the toast appears, the badge hides and the
		// cached keys are removed.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		cache(2, "1.1");
		SettingsActivity settings = tapVersion(open(), 1);
		waitUntil(() -> toastText() != null);
		assertEquals(settings.getString(R.string.newest_verson), toastText());
		assertEquals(View.GONE, badge(settings));
		assertFalse(prefs.contains("version_code"));
		assertNull(settings.versionDialog);
	}

	@Test
	public void fiveQuickTapsCycleTheModeWhichTheNextStartReads() throws Exception {
		// readAppMode is private; reflection calls it to read app_mode.properties the way the next
		// start does.
		Method readAppMode = AppConfig.class.getDeclaredMethod("readAppMode");
		readAppMode.setAccessible(true);
		tapVersion(open(), 3);
		assertFalse(new File(StorageUtils.getAppDirectory(), "app_mode.properties").exists());
		for (String next : new String[] { "Beta", "Test", "Release" }) {
			forgetToasts();
			tapVersion(open(), 5);
			assertEquals("已经转为" + next + "版本", toastText());
			// ModeSwitchRunnable would sign out 2 s later and end the process (System.exit): not run
			SettingsActivity.handler.removeCallbacksAndMessages(null);
			// the next start
			AppConfig.appMode = (String) readAppMode.invoke(null);
			assertEquals(next, AppConfig.appMode);
		}
	}

	@Test
	public void logoutAsksThenTellsTheServerClearsTheSessionKeepsTheAccountAndOpensLogin() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.btn_logout).performClick();
		clickDialogButton(settings.getString(android.R.string.ok));
		waitUntil(() -> settings.isFinishing());
		Intent login = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The two flags together start login in a fresh task and clear the screens behind it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(StubServer.snapshot().optJSONObject("coach").isNull("Session"));
		assertFalse(prefs.contains("user_id") || prefs.contains("session_id") || prefs.contains("user_name"));
		assertEquals(PHONE, prefs.getString("user_account", null));
	}

	@Test
	public void noKeepsTheSessionAndAFailedQuitStillSignsOutHere() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.btn_logout).performClick();
		clickDialogButton(settings.getString(android.R.string.cancel));
		// A second of looper time passes so any delayed work after the cancel has run before the
		// prefs are checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(prefs.contains("user_id") && !settings.isFinishing());

		// The next stub request fails with 500, yet the local keys are still removed and login
		// still opens.
		StubServer.failNext(500);
		settings.findViewById(R.id.btn_logout).performClick();
		clickDialogButton(settings.getString(android.R.string.ok));
		waitUntil(() -> settings.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs.contains("user_id") || prefs.contains("session_id"));
	}
}
