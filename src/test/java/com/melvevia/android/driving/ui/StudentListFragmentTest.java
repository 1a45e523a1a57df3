package com.melvevia.android.driving.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The students tab of the main screen: ongoing and graduated lists, paging and the offline copy.
 */
public class StudentListFragmentTest extends AppTestCase {

	private ActivityController<MainActivity> controller;

	/** MainActivity as the app reaches it once signed in, its default tab loaded (or failed). */
	private StudentListFragment openTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		StudentListFragment f = (StudentListFragment) controller.get().getSupportFragmentManager()
				.findFragmentByTag("StudentFragment");
		// loadState 0 is taken as no load in flight, with both lists answered or failed.
		waitUntil(() -> f.ongoingStudents != null && f.finishedStudents != null && f.loadState == 0);
		return f;
	}

	private static View row(StudentListFragment f, int tab, int index) {
		ListView list = f.listViews.get(tab).getRefreshableView();
		// getChildAt counts only the visible views, so the index is shifted by the header rows and
		// by the first visible position.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static String name(StudentListFragment f, int tab, int index) {
		return ((TextView) row(f, tab, index).findViewById(R.id.tv_name)).getText().toString();
	}

	/** Where the indicator's slide ends, in px from the left. */
	private static float indicatorX(StudentListFragment f) {
		Animation slide = f.getView().findViewById(R.id.iv_indicator).getAnimation();
		Transformation t = new Transformation();
		// The animation must be initialized before it yields a transformation.
		slide.initialize(1, 1, 1, 1);
		// The first call fixes the start time; the second comes far past any duration, so the
		// matrix holds the slide's end position.
		slide.getTransformation(Long.MAX_VALUE / 4, t);
		slide.getTransformation(Long.MAX_VALUE / 2, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void tabShowsBothListsWithCountsSwitchesAndOpensRows() {
		signIn();
		StudentListFragment f = openTab();
		assertEquals("学习中(12)", f.ongoingTab.getText().toString());
		assertEquals("已毕业(5)", f.finishedTab.getText().toString());
		assertEquals(12, f.ongoingStudents.size());
		assertEquals("李明  科目一", name(f, 0, 0));
		assertEquals(View.GONE, f.getView().findViewById(R.id.lyt_loading).getVisibility());

		// a tap on the graduated title, then a swipe back
		float tab = app.getResources().getDisplayMetrics().widthPixels / 2f;
		float width = app.getResources().getDimension(R.dimen.tab_indicator_width);
		f.getView().findViewById(R.id.ryt_finished).performClick();
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.vp_student_list);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(tab + (tab - width) / 2, indicatorX(f), 0.5f);
		waitUntil(() -> row(f, 1, 0) != null);
		assertEquals("马超  已毕业", name(f, 1, 0));
		pager.setCurrentItem(0);
		assertEquals((tab - width) / 2, indicatorX(f), 0.5f);

		// a row opens the student's detail; its phone icon opens the dialer
		ListView list = f.listViews.get(0).getRefreshableView();
		int position = list.getHeaderViewsCount() + 1;
		// The id comes from the adapter, so the click reaches the listener as a real tap would.
		list.performItemClick(row(f, 0, 1), position, list.getItemIdAtPosition(position));
		Intent detail = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(StudentDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second ongoing row is student 102.
		assertEquals(102, detail.getIntExtra("student_id", -1));
		row(f, 0, 1).findViewById(R.id.iv_phone).performClick();
		Intent dial = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900010102", dial.getDataString());
	}

	/** The empty view laid over a tab's list. */
	private static View emptyView(StudentListFragment f, int tab) {
		// Each page holds the list as child 0 and the empty view as child 1.
		ViewGroup page = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.vp_student_list)).getChildAt(tab);
		return page.getChildAt(1);
	}

	// A short screen: the page size comes from the screen and item heights, (300 - 104) px of list
	// and 114 px rows give ceil(1.7) * 3 = 6 rows a page (the default 470 px screen gives 12).
	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void pullUpAppendsPagesAndPullDownReloadsPageZero() {
		signIn();
		StudentListFragment f = openTab();
		assertEquals(6, f.pageSize);
		assertEquals(6, f.ongoingStudents.size());
		TabRefreshListener pull = new TabRefreshListener(f, 0);

		pull.onPullUpToRefresh(f.listViews.get(0));
		waitUntil(() -> f.ongoingStudents.size() == 12);
		// ongoingPage counts from 0, so the second page is 1.
		assertEquals(1, f.ongoingPage);
		assertEquals(107, f.ongoingStudents.get(6).id);

		// past the end: an empty page undoes the counter, the rows stay
		pull.onPullUpToRefresh(f.listViews.get(0));
		// The counter rises before the request goes out and falls back once the empty page
		// arrives.
		assertEquals(2, f.ongoingPage);
		waitUntil(() -> f.ongoingPage == 1);
		assertEquals(12, f.ongoingStudents.size());

		// a failed page undoes it too, and tells the server's message
		StubServer.failNext(500);
		forgetToasts();
		pull.onPullUpToRefresh(f.listViews.get(0));
		waitUntil(() -> f.ongoingPage == 1);
		assertEquals("服务器繁忙，请稍后重试", toastText());
		assertEquals(12, f.ongoingStudents.size());
		// Rows are already shown, so a failed later page shows only a toast, never the error view.
		assertEquals(View.GONE, f.errorLayout.getVisibility());

		pull.onPullDownToRefresh(f.listViews.get(0));
		waitUntil(() -> f.ongoingStudents.size() == 6);
		assertEquals(0, f.ongoingPage);
		// Pulling down replaces the list with page 0 and resets the counter.
		assertEquals(101, f.ongoingStudents.get(0).id);
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void unreachableServerShowsTheCopySavedOnLeaving() throws Exception {
		signIn();
		StudentListFragment first = openTab();
		new TabRefreshListener(first, 0).onPullUpToRefresh(first.listViews.get(0));
		waitUntil(() -> first.ongoingStudents.size() == 12);
		// leaving the screen (a row opened, the home key) pauses it: both lists and counts are saved
		controller.pause();

		StubServer.stop();
		forgetToasts();
		StudentListFragment f = openTab();
		assertEquals(12, f.ongoingStudents.size());
		assertEquals(5, f.finishedStudents.size());
		assertEquals("学习中(12)", f.ongoingTab.getText().toString());
		assertEquals("已毕业(5)", f.finishedTab.getText().toString());
		assertEquals(app.getString(R.string.network_error), toastText());
		assertEquals(View.GONE, f.errorLayout.getVisibility());
		// page counters rebuilt from the sizes: 12 rows are pages 0 and 1, 5 rows page 0
		assertEquals(1, f.ongoingPage);
		assertEquals(0, f.finishedPage);

		// back online, the next page asked is page 2, past the end: no rows twice
		StubServer.start();
		new TabRefreshListener(f, 0).onPullUpToRefresh(f.listViews.get(0));
		assertEquals(2, f.ongoingPage);
		waitUntil(() -> f.ongoingPage == 1);
		assertEquals(12, f.ongoingStudents.size());
	}

	@Test
	public void unreachableServerWithNoCopyShowsErrorViewWhoseTapRetries() throws Exception {
		signIn();
		StubServer.stop();
		StudentListFragment f = openTab();
		assertEquals(View.VISIBLE, f.errorLayout.getVisibility());
		// With no copy and no server, both lists are empty and both empty views appear.
		assertTrue(f.ongoingStudents.isEmpty());
		assertEquals("学习中(0)", f.ongoingTab.getText().toString());
		waitUntil(() -> emptyView(f, 1).getVisibility() == View.VISIBLE);

		StubServer.start();
		f.errorLayout.performClick();
		waitUntil(() -> f.ongoingStudents.size() == 12 && f.finishedStudents.size() == 5);
		waitUntil(() -> f.errorLayout.getVisibility() == View.GONE);
		assertEquals("已毕业(5)", f.finishedTab.getText().toString());
		// The empty views hide again once rows arrive.
		waitUntil(() -> emptyView(f, 0).getVisibility() == View.GONE);
		assertEquals(View.GONE, f.loadingLayout.getVisibility());
	}
}
