/*
 * Robolectric tests of the package list and package detail screens against the stub server, on a
 * screen 2000dp tall so that every list row gets laid out. Each test signs in, builds its activity
 * with setup() and waits until the activity's state field is back at 0 before it reads any views.
 * Rows are found through the ListView inside the pull-to-refresh wrapper, and attribute chips are
 * read as one comma-joined string. The error-path tests stop the stub server before the build and
 * start it again before tapping the error view. A pull-down refresh is fired through the library's
 * private listener field rather than by a drag.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
public class MyPackageActivityTest extends AppTestCase {

	/**
	 * Runs before each test; the toast assertions below expect to see only toasts raised by the
	 * current test.
	 */
	@Before
	public void forget() {
		forgetToasts();
	}

	/** My packages as the mine tab's row opens it, its load ended. */
	private MyPackageActivity open(boolean reachable) throws Exception {
		// The same intent the mine tab's package row starts, so the activity receives the extras
		// it gets in the app.
		Intent intent = UserInfoFragmentTest.mineRow(R.id.lyt_package);
		// The server is stopped before the build, so the activity's first load already gets no
		// answer.
		if (!reachable) {
			StubServer.stop();
		}
		MyPackageActivity activity = Robolectric.buildActivity(MyPackageActivity.class, intent).setup().get();
		// State 0 is taken as "load ended", whether the load succeeded or failed, so failure tests
		// can use this helper too.
		waitUntil(() -> activity.state == 0);
		return activity;
	}

	/**
	 * Package-private and static, like open() but for the detail screen. It builds from whatever
	 * intent it is given and leaves that intent as it is.
	 */
	static PackageDetailActivity detail(Intent intent) {
		PackageDetailActivity activity = Robolectric.buildActivity(PackageDetailActivity.class, intent).setup().get();
		waitUntil(() -> activity.state == 0);
		return activity;
	}

	private static View row(MyPackageActivity activity, int index) {
		ListView list = activity.listView.getRefreshableView();
		// getChildAt counts only the laid-out children, starting at the first visible position,
		// and header views come before the data rows. With one header and the list scrolled to the
		// top, data row 2 is child 1 + 2 - 0 = 3.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The attribute chips in an ExLinearLayout, as their texts. */
	private static String chips(View parent) {
		ViewGroup attrs = (ViewGroup) parent.findViewById(R.id.lyt_attrs);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < attrs.getChildCount(); i++) {
			// Commas go only between texts, so chips "a", "b", "c" give "a,b,c", and a layout with
			// no chips gives "".
			b.append(i == 0 ? "" : ",").append(text(attrs.getChildAt(i), R.id.tv_attr_value));
		}
		return b.toString();
	}

	@Test
	public void packagesListTheirAttributes() throws Exception {
		signIn();
		MyPackageActivity activity = open(true);
		assertEquals(3, activity.packages.size());
		View first = row(activity, 0);
		assertEquals("C1普通班", text(first, R.id.tv_package_name));
		assertEquals("￥3800", text(first, R.id.tv_package_money));
		assertEquals("周一至周五练车，一人一车，含全部考试费。", text(first, R.id.tv_desc).trim());
		assertEquals("上班族、学生", text(first, R.id.tv_for_value));
		assertEquals("一人一车,免费接送,含考试费", chips(first));
		// ExLinearLayout puts the chips side by side on one line while they fit
		ViewGroup attrs = (ViewGroup) row(activity, 2).findViewById(R.id.lyt_attrs);
		// Row 2 carries four chips; each one must start where the previous one ends and sit at the
		// top.
		assertEquals(4, attrs.getChildCount());
		for (int i = 1; i < 4; i++) {
			assertEquals(attrs.getChildAt(i - 1).getRight(), attrs.getChildAt(i).getLeft());
			assertEquals(0, attrs.getChildAt(i).getTop());
		}
		// The layout is exactly one chip high, so no chip has wrapped to a second line.
		assertEquals(attrs.getChildAt(0).getHeight(), attrs.getHeight());
	}

	/** Without an answer the error view shows; its retry and a pull down load the list again. */
	@Test
	public void listRetriesAndRefreshes() throws Exception {
		signIn();
		MyPackageActivity activity = open(false);
		View error = activity.findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// After a failed first load the list stays null rather than empty, and the test uses that
		// to tell "never loaded" from "loaded nothing".
		assertNull(activity.packages);
		assertEquals(app.getString(R.string.network_error), toastText());
		// The server is back before the retry tap, so the reload triggered by the error view can
		// succeed.
		StubServer.start();
		error.performClick();
		waitUntil(() -> activity.packages != null);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("C1VIP班", text(row(activity, 2), R.id.tv_package_name));

		// The refresh listener is kept in a private library field. It is read by reflection so
		// that onRefresh can be called directly, with a null view argument.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		// One package is dropped locally, so a later successful refresh shows up as the count
		// returning to 3 and row 0 being the first package again.
		activity.packages.remove(0);
		activity.adapter.notifyDataSetChanged();
		StubServer.failNext(500);
		((PullToRefreshBase.OnRefreshListener<?>) listener.get(activity.listView)).onRefresh(null);
		// A failed refresh only raises the server's toast. The error view stays hidden because a
		// list is already shown.
		waitUntil(() -> "服务器繁忙，请稍后重试".equals(toastText()));
		assertEquals(View.GONE, error.getVisibility());
		((PullToRefreshBase.OnRefreshListener<?>) listener.get(activity.listView)).onRefresh(null);
		// The second refresh gets a normal answer and restores all three packages.
		waitUntil(() -> activity.packages.size() == 3);
		assertEquals("C1普通班", text(row(activity, 0), R.id.tv_package_name));
	}

	/** The detail's error view loads it again; an unknown package shows the server's word. On a narrow screen the chips wrap. */
	@Test
	@Config(qualifiers = "w120dp-h2000dp")
	public void detailRetriesAndReportsAnUnknownPackage() throws Exception {
		signIn();
		// Id 3 is the package shown in list row 2, so the detail page is expected to show that
		// package's name.
		Intent intent = new Intent(app, PackageDetailActivity.class).putExtra("package_id", 3);
		StubServer.stop();
		PackageDetailActivity activity = detail(intent);
		View error = activity.findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		StubServer.start();
		error.performClick();
		waitUntil(() -> activity.state == 0);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("C1VIP班", text(activity.getWindow().getDecorView(), R.id.tv_package_name));
		assertEquals("学生、自由职业者、退休人员", text(activity.getWindow().getDecorView(), R.id.tv_for_value));
		ViewGroup attrs = (ViewGroup) activity.findViewById(R.id.lyt_attrs);
		// On the 120dp-wide screen the fourth chip no longer fits: it starts a new line at left 0
		// with a top below the first line, and the layout grows to end at its bottom.
		View last = attrs.getChildAt(3);
		assertEquals(0, last.getLeft());
		assertTrue(last.getTop() > 0);
		assertEquals(last.getBottom(), attrs.getHeight());

		// putExtra changes the same intent object, replacing package_id 3 with 99, an id the stub
		// does not have.
		PackageDetailActivity unknown = detail(intent.putExtra("package_id", 99));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.lyt_error).getVisibility());
		// The toast carries the server's own message for an unknown package.
		assertEquals("套餐不存在", toastText());
	}
}
