/*
 * Tests of the coach's personal info screen: fields filled from the stub server, two pages
 * switched by title tabs or by swiping with a sliding indicator, and an introduction editor with a
 * character counter and a confirm icon that saves. They also cover the prompt shown on leaving
 * with an unsaved introduction, and the error view that reloads. open() passes its argument to
 * StubServer.failNext before building the activity, then waits for state 0. indicatorX reads where
 * the indicator's slide animation ends by sampling its transformation far past its start.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PersonalInfoActivityTest extends AppTestCase {

	@Before
	public void forget() {
		forgetToasts();
	}

	/** Personal info as the mine tab's row opens it, its load ended. */
	private PersonalInfoActivity open(int failWith) {
		Intent intent = UserInfoFragmentTest.mineRow(R.id.lyt_user_info);
		StubServer.failNext(failWith);
		PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
		waitUntil(() -> activity.state == 0);
		return activity;
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/** Where the indicator's slide ends, in px from the left. */
	private static float indicatorX(PersonalInfoActivity activity) {
		Animation slide = activity.findViewById(R.id.iv_indicator).getAnimation();
		Transformation t = new Transformation();
		// Fixed 1-pixel sizes are enough here, since only the translation is read. Sampling at
		// time 0 starts the animation, and a time far past any duration then yields its end state.
		slide.initialize(1, 1, 1, 1);
		slide.getTransformation(0, t);
		slide.getTransformation(Long.MAX_VALUE / 2, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void pagesShowTheCoachAndASavedIntroductionStays() throws Exception {
		signIn();
		PersonalInfoActivity activity = open(0);
		assertEquals("王建国", text(activity.usernameText));
		assertEquals("男", text(activity.sexText));
		assertEquals("8年", text(activity.juniorText));
		assertEquals("JL110108001", text(activity.cardIdText));
		assertEquals("京A1234学", text(activity.carNoText));
		assertEquals("C1", text(activity.carTypeText));
		assertEquals("大众桑塔纳", text(activity.carBrandText));
		assertEquals("城东训练场", text(activity.trainPlaceText));
		assertEquals("城东驾校", text(activity.schoolText));
		assertEquals("从事驾驶培训八年，耐心细致，学员一次通过率高。", text(activity.selfDescEdit));

		// the titles and a swipe switch the pages, the indicator and the titles' colours follow
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_info);
		TextView basic = (TextView) activity.findViewById(R.id.tv_basic_info);
		int theme = activity.getResources().getColor(R.color.base_color_theme);
		float half = activity.getResources().getDisplayMetrics().widthPixels / 2f;
		float width = activity.getResources().getDimension(R.dimen.tab_indicator_width);
		// The indicator is centred in its half. On a 1080 px screen with a 60 px indicator: half =
		// 540 and x = (540 - 60) / 2 = 240, or 540 + 240 = 780 on the second page.
		assertEquals((half - width) / 2, indicatorX(activity), 0.5f);
		activity.teachInfoTab.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(half + (half - width) / 2, indicatorX(activity), 0.5f);
		// The selected title takes the theme colour and the other title loses it.
		assertEquals(theme, activity.teachInfoTab.getCurrentTextColor());
		pager.setCurrentItem(0);
		assertEquals((half - width) / 2, indicatorX(activity), 0.5f);
		assertEquals(theme, basic.getCurrentTextColor());
		assertTrue(theme != activity.teachInfoTab.getCurrentTextColor());
		basic.performClick();
		assertEquals(0, pager.getCurrentItem());

		// the counter shows while the introduction has the focus
		activity.teachInfoTab.performClick();
		activity.selfDescEdit.requestFocus();
		assertEquals(View.VISIBLE, activity.countText.getVisibility());
		// The counter shows the current length over a 512-character limit.
		assertEquals("23/512", text(activity.countText));
		activity.focusEdit.requestFocus();
		assertEquals(View.GONE, activity.countText.getVisibility());

		// an edit shows the confirm icon, which saves the introduction, as long as the field allows; a failed save keeps it
		View confirm = activity.findViewById(R.id.ib_right_icon);
		assertEquals(View.GONE, confirm.getVisibility());
		// The prefix is 12 characters plus 500 more, exactly 512, which is why the counter reads
		// 512/512.
		String intro = "专注科目二、科目三教学。" + "练".repeat(500);
		activity.selfDescEdit.setText(intro);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("512/512", text(activity.countText));
		// A failed save keeps the confirm icon visible and the edited flag set, so the user can
		// try again.
		StubServer.failNext(500);
		confirm.performClick();
		waitUntil(() -> "服务器繁忙，请稍后重试".equals(toastText()));
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertTrue(activity.edited);
		confirm.performClick();
		waitUntil(() -> !activity.edited);
		// The second save stores the text on the server, clears edited and hides both the icon and
		// the counter.
		assertEquals(intro, StubServer.snapshot().getJSONObject("coach").getString("Introduce"));
		assertEquals(View.GONE, confirm.getVisibility());
		assertEquals(View.GONE, activity.countText.getVisibility());
		activity.findViewById(R.id.ib_left_icon).performClick();
		assertTrue(activity.isFinishing());

		// A fresh screen loads the saved introduction back from the server.
		assertEquals(intro, text(open(0).selfDescEdit));
	}

	/** Leaving with an unsaved introduction asks first: to submit stays, to give up leaves. */
	@Test
	public void leavingWithAnUnsavedIntroductionAsksFirst() {
		signIn();
		PersonalInfoActivity activity = open(0);
		activity.selfDescEdit.setText("改过的介绍");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_info);
		// Starts from the first page, so the test can see the prompt move the pager to the
		// introduction page.
		pager.setCurrentItem(0);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				activity.getString(R.string.tips_introduce_changed)) != null);
		// The submit button keeps the activity open, moves to page 1 and shows the confirm icon.
		clickDialogButton("去提交");
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_right_icon).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		clickDialogButton("放弃");
		assertTrue(activity.isFinishing());
		// an edit put back as it was leaves without asking
		PersonalInfoActivity again = open(0);
		String intro = text(again.selfDescEdit);
		// The test expects appending a single space to count as unchanged, so back leaves without
		// asking.
		again.selfDescEdit.setText(intro + " ");
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	/** The error view loads the details again. */
	@Test
	public void errorViewReloadsTheDetails() {
		signIn();
		PersonalInfoActivity activity = open(500);
		View error = activity.findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// After a failed first load the fields stay empty.
		assertEquals("", text(activity.usernameText));
		error.performClick();
		waitUntil(() -> activity.coach != null && activity.state == 0);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("王建国", text(activity.usernameText));
		// a later failure keeps what is shown
		StubServer.stop();
		activity.loadCoachInfo();
		waitUntil(() -> activity.getString(R.string.network_error).equals(toastText()));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("王建国", text(activity.usernameText));
	}
}
