/*
 * An AsyncTask that builds a two-element array: the student count first, then a list of two
 * students. It passes the array to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.Student;

import java.util.ArrayList;

/**
 * Returns a fixed student page, {Integer count, ArrayList<Student>} as StudentListParser gives.
 */
final class CourseListTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	CourseListTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		ArrayList<Student> students = new ArrayList<Student>(2);
		String[] names = { "张三", "李四" };
		for (int i = 0; i < names.length; i++) {
			Student student = new Student();
			student.id = i + 1;
			student.name = names[i];
			student.avatarPath = "";
			// The suffix i + 1 gives the mobile numbers 13800000001 and 13800000002, and the
			// subject suffix uses the same counter.
			student.mobile = "1380000000" + (i + 1);
			student.packageName = "普通班";
			student.subject = "科目" + (i + 1);
			students.add(student);
		}
		// The count is the size of the list, here 2, so it always agrees with the list that
		// follows it.
		return new Object[] { students.size(), students };
	}

	@Override
	protected final void onPostExecute(Object data) {
		if (callback != null) {
			if (data != null) {
				callback.onSuccess(data);
			} else {
				callback.onError(-1, "test error");
			}
		}
	}

}
