package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A tall screen, so that every row is laid out. */
@Config(qualifiers = "h2000dp")
public class MyCommentsActivityTest extends AppTestCase {

	@Before
	public void forget() {
		forgetToasts();
	}

	/** My comments as the mine tab's row opens it. */
	private MyCommentsActivity open(boolean reachable) throws Exception {
		// The intent is taken before the server is stopped.
		Intent intent = UserInfoFragmentTest.mineRow(R.id.lyt_comment);
		if (!reachable) {
			StubServer.stop();
		}
		return Robolectric.buildActivity(MyCommentsActivity.class, intent).setup().get();
	}

	/** The pull listener the list calls when it is pulled down or up. */
	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> pull(MyCommentsActivity activity) throws Exception {
		// Reads the library's private listener field, so tests can call the pull callbacks
		// directly. A renamed field breaks this.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(activity.listView);
	}

	private static String text(MyCommentsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list row showing comment k (row 0 is the summary). */
	private static String comment(MyCommentsActivity activity, int k, int id) {
		ListView list = activity.listView.getRefreshableView();
		// Child index = headers + summary row + k − first visible. With 1 header, k = 2 and first
		// visible 0, that is 4.
		View row = list.getChildAt(list.getHeaderViewsCount() + k + 1 - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryAndCommentsShowNewestFirst() throws Exception {
		signIn();
		MyCommentsActivity activity = open(true);
		// Waits for the comments, the summary and the cleared isChanged flag before reading the
		// screen.
		waitUntil(() -> activity.comments != null && activity.commentSum != null && !activity.commentSum.isChanged);
		assertEquals("4.1", text(activity, R.id.tv_comment_star));
		assertEquals("7人评价", text(activity, R.id.tv_comment_count));
		// Of 7 ratings, 2, 1 and 4 fall on three to five stars: 2/7 ≈ 29%, 1/7 ≈ 14%, 4/7 ≈ 57%.
		int[] percents = { 0, 0, 29, 14, 57 };
		int[] bars = { R.id.prg_star1, R.id.prg_star2, R.id.prg_star3, R.id.prg_star4, R.id.prg_star5 };
		int[] labels = { R.id.tv_star_percent1, R.id.tv_star_percent2, R.id.tv_star_percent3, R.id.tv_star_percent4,
				R.id.tv_star_percent5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(percents[i], ((ProgressBar) activity.findViewById(bars[i])).getProgress());
			assertEquals(percents[i] + "%", text(activity, labels[i]));
		}
		assertEquals(7, activity.comments.size());
		// Name and subject are separated by two spaces.
		assertEquals("张伟  科目二", comment(activity, 0, R.id.tv_name));
		assertEquals("2015-08-19 10:16", comment(activity, 0, R.id.tv_time));
		assertEquals("2.5", comment(activity, 0, R.id.tv_star));
		assertEquals("周末人太多，练得少。", comment(activity, 0, R.id.tv_content));
		assertEquals("李明  科目一", comment(activity, 1, R.id.tv_name));
		assertEquals(View.GONE, activity.findViewById(R.id.lyt_empty).getVisibility());

		activity.findViewById(R.id.ib_left_icon).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Pulling up appends the next page until an empty one; pulling down starts again from the first. */
	@Test
	public void pullingUpAppendsPagesAndPullingDownReloads() throws Exception {
		signIn();
		MyCommentsActivity activity = open(true);
		waitUntil(() -> activity.comments != null);
		// Set after the first load, so the reload and the pulls below fetch pages of 3, 3 and 1.
		activity.pageSize = 3;
		pull(activity).onPullDownToRefresh(activity.listView);
		waitUntil(() -> activity.comments.size() == 3);
		pull(activity).onPullUpToRefresh(activity.listView);
		waitUntil(() -> activity.comments.size() == 6);
		assertEquals("何涛  科目三", comment(activity, 2, R.id.tv_name));
		assertEquals("郭雪  科目二", comment(activity, 3, R.id.tv_name));
		pull(activity).onPullUpToRefresh(activity.listView);
		waitUntil(() -> activity.comments.size() == 7);
		// past the last page: nothing more, the next pull asks for the same page again
		pull(activity).onPullUpToRefresh(activity.listView);
		// An empty page does not advance the page index, so it stays 2.
		waitUntil(() -> activity.page == 2);
		assertEquals(7, activity.comments.size());
		// a failed page keeps the list on screen
		StubServer.stop();
		pull(activity).onPullUpToRefresh(activity.listView);
		waitUntil(() -> activity.page == 2);
		// A failure on a later page only toasts. The error view stays hidden over the loaded rows.
		assertEquals(View.GONE, activity.findViewById(R.id.lyt_error).getVisibility());
		assertEquals(app.getString(R.string.network_error), toastText());
		StubServer.start();
		pull(activity).onPullDownToRefresh(activity.listView);
		waitUntil(() -> activity.comments.size() == 3);
		// Pulling down restarts from page 0 and replaces the list.
		assertEquals(0, activity.page);
		assertEquals("张伟  科目二", comment(activity, 0, R.id.tv_name));
	}

	/** Without an answer the error view shows; its retry asks for the summary and the first page again. */
	@Test
	public void errorViewRetriesSummaryAndComments() throws Exception {
		signIn();
		MyCommentsActivity activity = open(false);
		// With the server down, the first load fails and leaves state at 0.
		waitUntil(() -> activity.state == 0);
		View error = activity.findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// No summary arrived, so commentSum stays null until the retry.
		assertNull(activity.commentSum);
		StubServer.start();
		error.performClick();
		waitUntil(() -> activity.comments != null && activity.commentSum != null && !activity.commentSum.isChanged);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("7人评价", text(activity, R.id.tv_comment_count));
		assertEquals(7, activity.comments.size());
	}
}
