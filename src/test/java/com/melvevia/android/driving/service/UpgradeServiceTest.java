/*
 * Tests the version check and the update dialog. WelcomeActivity starts UpgradeService, which asks
 * StubServer for the latest version, stores the version_* and download_url preferences, and shows
 * a dialog on the front screen when that version is newer than the installed one. "Update now"
 * starts DownloadService with the VersionResult. A broadcast on AppConfig.upgradeAction opens the
 * dialog directly, which lets the third test try forced and optional updates.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.ui.FeedbackActivity;
import com.melvevia.android.driving.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class UpgradeServiceTest extends AppTestCase {

	private void startUpgradeService(Intent intent) {
		Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
		// version_code is written when the answer is stored, so its presence means the check has
		// finished.
		waitUntil(() -> prefs.contains("version_code"));
	}

	@Test
	public void everyStartAsksTheServerKeepsTheAnswerAndOffersANewerVersionOnTheScreenInFront() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// WelcomeActivity's first started service is UpgradeService.
		Intent started = Shadows.shadowOf(welcome).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
		startUpgradeService(started);
		assertEquals("1.1", prefs.getString("version_name", null));
		assertEquals("http://localhost/files/driving-coach-1.1.apk", prefs.getString("download_url", null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"发现新版本：1.1 :\n\n1.界面优化 2.新增消息通知功能 3.修复已知问题"));
		clickDialogButton(welcome.getString(R.string.update_now));
		// LocationService is started with UpgradeService, so it is skipped here.
		Shadows.shadowOf(welcome).getNextStartedService(); // LocationService, started with UpgradeService
		Intent download = Shadows.shadowOf(welcome).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// The server's answer carries versionCode 2.
		assertEquals(2, ((VersionResult) download.getSerializableExtra("version_info")).versionCode);
	}

	@Test
	public void aVersionNotNewerIsKeptButNotOffered() {
		signIn();
		// The installed versionCode 2 equals the server's 2, so the answer is stored but not
		// offered.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(FeedbackActivity.class).setup();
		startUpgradeService(new Intent(app, UpgradeService.class));
		// Runs any queued dialog work before the test asserts that none appeared.
		ShadowLooper.idleMainLooper();
		assertEquals(2, prefs.getInt("version_code", -1));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void laterOnAForcedUpdateClosesTheScreenOnAnOptionalOneOnlyTheDialog() {
		signIn();
		VersionResult v = new VersionResult();
		v.versionCode = 3;
		v.downloadUrl = "http://localhost/files/driving-coach-2.0.apk";
		// Tries the optional update first and the forced one second, each with a new front
		// activity.
		for (boolean forced : new boolean[] { false, true }) {
			v.forceUpdate = forced;
			FeedbackActivity front = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
			app.sendBroadcast(new Intent(AppConfig.upgradeAction).putExtra("version_info", v));
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A forced update's dialog cannot be cancelled. An optional one's can.
			assertEquals(!forced, Shadows.shadowOf(dialog).isCancelable());
			clickDialogButton(front.getString(R.string.update_later));
			assertFalse(dialog.isShowing());
			// "Later" finishes the screen only for a forced update.
			assertEquals(forced, front.isFinishing());
		}
	}
}
