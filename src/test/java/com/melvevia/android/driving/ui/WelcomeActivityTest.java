/*
 * Checks the launcher screen under Robolectric by starting it with the package's launch intent,
 * then stepping the main looper to see what it sizes, starts and opens. On a first start, the logo
 * view should fill the screen width and the screen height less 225 dp. Two services should start
 * in order, and the guide should open only after the delay. The other tests switch the guide flag
 * off in shared preferences. They check that signIn() turns the next screen from login into main,
 * and that a shown upgrade dialog holds that screen back until it is cancelled.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.service.LocationService;
import com.melvevia.android.driving.service.UpgradeService;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.LogoAnimationSurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeActivityTest extends AppTestCase {

	/** Starts the launcher activity as Android's launcher does. */
	private WelcomeActivity launch() {
		// The intent comes from the package manager rather than being built by hand, so the
		// activity gets the launch intent the manifest gives.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/** Runs the looper past the welcome delay and gives the screen it opened. */
	private static Class<?> next(WelcomeActivity welcome) {
		// Idling three seconds runs every task posted to fall due in that span. A delayed start
		// therefore shows up here, and null means nothing was started.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		return next == null ? null : Shadows.shadowOf(next).getIntentClass();
	}

	@Test
	public void firstStartSizesTheLogoStartsServicesAndOpensTheGuideAfterTheDelay() {
		WelcomeActivity welcome = launch();
		LogoAnimationSurfaceView logo = welcome.findViewById(com.melvevia.android.driving.coach.R.id.lav_logo_anim);
		assertEquals(DisplayUtils.getScreenWidth(welcome), logo.viewWidth);
		assertEquals(DisplayUtils.getScreenHeight(welcome) - DisplayUtils.dipToPx(welcome, 225), logo.viewHeight);
		assertTrue(!logo.path.isEmpty());

		// Services are read in the order they were started, upgrade first. A non-null
		// resolveService shows each one is declared to the package manager.
		for (Class<?> service : new Class<?>[] {UpgradeService.class, LocationService.class}) {
			Intent started = Shadows.shadowOf(app).getNextStartedService();
			assertEquals(service.getName(), started.getComponent().getClassName());
			assertNotNull(app.getPackageManager().resolveService(started, 0));
		}

		// At 2900 ms nothing has opened yet. next() then idles three seconds more, so the guide
		// opens somewhere between 2.9 s and 5.9 s.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(Shadows.shadowOf(welcome).getNextStartedActivity());
		assertEquals(GuidActivity.class, next(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void afterTheGuideTheStoredCoachDecidesBetweenMainAndLogin() {
		// With the guide flag off, the welcome screen skips the guide, so the next screen depends
		// only on whether a coach is signed in.
		prefs.edit().putBoolean("show_guide_page", false).commit();
		assertEquals(LoginActivity.class, next(launch()));
		signIn();
		assertEquals(MainActivity.class, next(launch()));
	}

	@Test
	public void anUpgradeDialogHoldsTheNextScreenUntilItCloses() {
		prefs.edit().putBoolean("show_guide_page", false).commit();
		WelcomeActivity welcome = launch();
		Intent upgrade = Shadows.shadowOf(app).getNextStartedService();
		// Robolectric only records a startService call, so the service is built and its command
		// run by hand to drive the upgrade check that shows the dialog.
		Robolectric.buildService(UpgradeService.class, upgrade).create().startCommand(0, 1);
		waitUntil(() -> welcome.updateDialog != null && welcome.updateDialog.isShowing());

		assertNull(next(welcome));
		welcome.updateDialog.cancel();
		// Once the dialog is cancelled, the held start is let through. Idling the looper delivers
		// it, and login follows because no coach is signed in.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class,
				Shadows.shadowOf(Shadows.shadowOf(welcome).getNextStartedActivity()).getIntentClass());
	}
}
