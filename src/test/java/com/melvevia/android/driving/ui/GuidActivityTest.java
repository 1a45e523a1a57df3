/*
 * Checks the first-run guide. The launcher intent, after the welcome screen's delay, opens a
 * two-page guide. Its start button leads to login, or to the main screen for a signed-in coach,
 * and turns the guide off for later starts. Both helpers read the next started intent of an
 * activity.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class GuidActivityTest extends AppTestCase {

	/** The launcher start on a first run, past the welcome delay: the guide it opens. */
	private GuidActivity guideFromLauncher() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Three seconds of looper time runs past the welcome screen's delayed start of the next
		// activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuidActivity.class, Shadows.shadowOf(next).getIntentClass());
		return Robolectric.buildActivity(GuidActivity.class, next).setup().get();
	}

	private static Class<?> startedBy(android.app.Activity activity) {
		return Shadows.shadowOf(Shadows.shadowOf(activity).getNextStartedActivity()).getIntentClass();
	}

	@Test
	public void theStartButtonOnTheSecondPageOpensLoginAndTheNextStartSkipsTheGuide() {
		GuidActivity guide = guideFromLauncher();
		ViewPager pager = guide.findViewById(R.id.vp_photos_list);
		RadioGroup indicator = guide.findViewById(R.id.rgp_photo);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, indicator.getChildCount());
		assertTrue(((RadioButton) indicator.getChildAt(0)).isChecked());

		// Changing the page and draining the looper moves the checked indicator button.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) indicator.getChildAt(1)).isChecked());
		// After a revisit the page is not added again, so the pager still holds two child views.
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getChildCount());
		guide.findViewById(R.id.iv_do).performClick();
		assertEquals(LoginActivity.class, startedBy(guide));
		assertTrue(guide.isFinishing());

		// A second welcome screen, built without the launcher intent, skips the guide and goes
		// straight to login.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class, startedBy(welcome));
	}

	@Test
	public void aSignedInCoachGoesFromTheGuideToTheMainScreen() {
		signIn();
		GuidActivity guide = guideFromLauncher();
		guide.findViewById(R.id.iv_do).performClick();
		assertEquals(MainActivity.class, startedBy(guide));
		// The default true in the lookup means a missing key would fail the check, so the flag
		// must really be stored as false.
		assertFalse(prefs.getBoolean("show_guide_page", true));
	}
}
