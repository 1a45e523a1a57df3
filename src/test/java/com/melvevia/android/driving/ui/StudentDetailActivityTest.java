/*
 * Robolectric tests of the student detail screen, which is opened with a student_id extra and
 * filled from the stub server after it starts. Two helpers flatten what is on screen into strings,
 * one entry per progress row and one per payment stage, so each test compares a whole layout in a
 * single assert. The tests reach the screen from the students list and confirm a subject as passed
 * through a dialog and the server. They also follow the avatar, phone and package links, and check
 * the error view that retries a failed load.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoPath;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudentDetailActivityTest extends AppTestCase {

	private StudentDetailActivity open(int studentId) {
		// The id goes in as an int extra under the same key the students list puts on the intent
		// it starts.
		Intent intent = new Intent(app, StudentDetailActivity.class).putExtra("student_id", studentId);
		return Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
	}

	private static StudentDetailActivity loaded(StudentDetailActivity a) {
		// student is set only when the load answers, so tests wait on it before reading any view.
		waitUntil(() -> a.student != null);
		return a;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** "subject|status|pass time|button shown" for each progress row on screen. */
	private static String rows(StudentDetailActivity a) {
		StringBuilder out = new StringBuilder();
		ListView list = a.progressListView;
		// Reads laid-out child views, not adapter items, so only rows drawn on screen count.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Newlines inside a subject label are dropped. The pass date is taken only when its
			// view is visible, so an in-progress row comes out as ...|学习中||true; with an empty
			// date and its confirm button shown.
			out.append(text(row, R.id.tv_subject).replace("\n", "")).append('|').append(text(row, R.id.tv_status))
					.append('|').append(row.findViewById(R.id.tv_pass).getVisibility() == View.VISIBLE ? text(row, R.id.tv_pass) : "")
					.append('|').append(row.findViewById(R.id.btn_confirm_pass).getVisibility() == View.VISIBLE).append(';');
		}
		return out.toString();
	}

	/** "fee(stage)+" for paid, "-" for unpaid, in the order the stages sit on screen. */
	private static String stages(StudentDetailActivity a) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < a.packageLayout.getChildCount(); i++) {
			// The second child of each stage group holds the fee and stage label. Enabled gives "+
			// " and disabled "- ", and trim() removes the final space.
			TextView t = (TextView) ((ViewGroup) a.packageLayout.getChildAt(i)).getChildAt(1);
			out.append(t.getText()).append(t.isEnabled() ? "+ " : "- ");
		}
		return out.toString().trim();
	}

	@Test
	public void rowOpensDetailWithStagesAndProgress() {
		signIn();
		// from the students tab, as the app reaches it
		StudentListFragment f = (StudentListFragment) Robolectric.buildActivity(MainActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentByTag("StudentFragment");
		// The students tab loads after it starts; the row is tapped only once ongoingStudents is
		// set.
		waitUntil(() -> f.ongoingStudents != null);
		ListView list = f.listViews.get(0).getRefreshableView();
		// Header views take the first adapter positions, so the third student sits at headers + 2.
		// The same number is passed as both position and id.
		int position = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		StudentDetailActivity a = loaded(Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get());

		assertEquals("王芳  女", a.nameView.getText().toString());
		assertEquals("C1VIP班", a.packageNameView.getText().toString());
		String stages = "2500(首期)+ 1000(二期)- 800(三期)- 500(尾期)-";
		String rows = "报名|已通过|2015-03-07|false;1科目|已通过|2015-04-07|false;2科目|学习中||true;"
				+ "3科目|未开始||false;4科目|未开始||false;";
		assertEquals(stages, stages(a));
		assertEquals(rows, rows(a));

		// loaded again: each stage and row once
		Student first = a.student;
		// Reloading the same screen: if the views were appended on each load, both strings would
		// come out with every stage and row twice.
		a.loadStudent();
		// The old Student stays in the field until the reload answers, so the wait is for a
		// different object.
		waitUntil(() -> a.student != first);
		assertEquals(stages, stages(a));
		assertEquals(rows, rows(a));
	}

	@Test
	public void confirmPassAsksFirstThenServerMarksItPassed() throws Exception {
		signIn();
		StudentDetailActivity a = loaded(open(101));
		String before = "报名|已通过|2015-03-05|false;1科目|学习中||true;2科目|未开始||false;";
		assertTrue(rows(a).startsWith(before));

		// cancelled: nothing is sent
		a.progressListView.getChildAt(1).findViewById(R.id.btn_confirm_pass).performClick();
		// The latest dialog is the confirmation just opened; its text must be tips_confirm_pass.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(findText(ask.getWindow().getDecorView(), a.getString(R.string.tips_confirm_pass)));
		clickDialogButton("取消");
		assertFalse(ask.isShowing());
		// The stub server still holds StatusCode 1 for that subject, so nothing was sent. 3 is the
		// value a confirmed pass stores, checked at the end.
		assertEquals(1, progress(101, 1).getInt("StatusCode"));

		// the server fails: the rows stay
		StubServer.failNext(500);
		confirm(a, 1);
		waitUntil(() -> toastText() != null);
		assertEquals("服务器繁忙，请稍后重试", toastText());
		assertTrue(rows(a).startsWith(before));

		confirm(a, 1);
		// Once the model's status reaches 3, the row shows today's date in the same yyyy-MM-dd
		// form as the other dates, and its button hides.
		waitUntil(() -> a.student.subjectProgress.get(1).statusCode == 3);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(rows(a), rows(a).startsWith("报名|已通过|2015-03-05|false;1科目|已通过|" + today + "|false;2科目|学习中||true;"));
		assertEquals("操作成功", toastText());
		assertEquals(3, progress(101, 1).getInt("StatusCode"));
	}

	private void confirm(StudentDetailActivity a, int row) {
		// Toasts from earlier steps are cleared, so the toast asserted after this confirm is the
		// one it caused.
		ShadowToast.reset();
		forgetToasts();
		// row counts laid-out children, so 1 is the first subject row after the enrolment row.
		a.progressListView.getChildAt(row).findViewById(R.id.btn_confirm_pass).performClick();
		clickDialogButton("确定");
	}

	private static JSONObject progress(int studentId, int index) throws Exception {
		// Reads the stub server's state, not the app's, so the assert sees what a request really
		// changed. An id that is not there fails the test with that id.
		JSONArray students = StubServer.snapshot().getJSONArray("students");
		for (int i = 0; i < students.length(); i++) {
			if (students.getJSONObject(i).getInt("StudentId") == studentId) {
				return students.getJSONObject(i).getJSONArray("SubjectProgress").getJSONObject(index);
			}
		}
		throw new AssertionError(studentId);
	}

	@Test
	public void avatarPhoneAndPackageOpenTheirScreens() {
		signIn();
		StudentDetailActivity a = loaded(open(101));
		// The avatar opens the image browser with a photo list whose first path is this student's
		// picture on the stub host.
		a.avatarView.performClick();
		Intent browse = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<PhotoPath> photos = (ArrayList<PhotoPath>) browse.getSerializableExtra("photo_list");
		assertEquals("http://localhost/files/student-101.png", photos.get(0).path);

		a.findViewById(R.id.iv_phone).performClick();
		Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with a tel: uri opens the dialer with the number filled in, without placing
		// a call.
		assertEquals("tel:13900010101", dial.getDataString());

		a.packageLayout.performClick();
		Intent pkg = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PackageDetailActivity.class.getName(), pkg.getComponent().getClassName());
		// The package id extra is the student's package, 1; a missing extra would read as the
		// default -1.
		assertEquals(1, pkg.getIntExtra("package_id", -1));
		PackageDetailActivity detail = MyPackageActivityTest.detail(pkg);
		assertEquals("C1普通班", ((TextView) detail.findViewById(R.id.tv_package_name)).getText().toString());
		detail.findViewById(R.id.ib_left_icon).performClick();
		assertTrue(detail.isFinishing());

		// a student with no number: a toast, no dialer
		StudentDetailActivity none = loaded(open(107));
		forgetToasts();
		none.findViewById(R.id.iv_phone).performClick();
		assertEquals("学员不存在或学员电话为空", toastText());
		// With no number, only the toast appears and no activity is started.
		assertNull(Shadows.shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void failedLoadShowsErrorViewWhoseTapRetries() throws Exception {
		signIn();
		forgetToasts();
		// Id 999 is not on the stub server: the load fails with the server's message and the error
		// view shows.
		StudentDetailActivity missing = open(999);
		waitUntil(() -> missing.errorView.getVisibility() == View.VISIBLE);
		assertEquals("学员不存在", toastText());

		// With the stub server stopped the request cannot connect, so network_error is toasted and
		// student stays null.
		StubServer.stop();
		forgetToasts();
		StudentDetailActivity a = open(101);
		waitUntil(() -> a.errorView.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.network_error), toastText());
		assertNull(a.student);
		// While student is null, taps on the avatar and the package start nothing.
		a.avatarView.performClick();
		a.packageLayout.performClick();
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());

		StubServer.start();
		// With the server back, a tap on the error view retries the same id. Once that succeeds,
		// the error and loading views are both hidden.
		a.errorView.performClick();
		loaded(a);
		waitUntil(() -> a.errorView.getVisibility() == View.GONE);
		assertEquals("李明  男", a.nameView.getText().toString());
		assertEquals(View.GONE, a.loadingView.getVisibility());
	}
}
