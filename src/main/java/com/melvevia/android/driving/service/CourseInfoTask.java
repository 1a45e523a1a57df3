/*
 * An AsyncTask that builds one Student with a package, a list of subject progress entries and one
 * pay stage. It delivers that Student to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.LearningProgressInfo;
import com.melvevia.android.driving.entity.PayInfo;
import com.melvevia.android.driving.entity.Student;

import java.util.ArrayList;

/**
 * Returns a fixed student with subject progress and pay info, as StudentParser gives.
 */
final class CourseInfoTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	CourseInfoTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		Student student = new Student();
		student.id = 1;
		student.name = "张三";
		student.avatarPath = "";
		student.sex = "男";
		student.age = 20;
		student.mobile = "13800000001";
		student.packageId = 1;
		student.packageName = "普通班";
		student.packageFee = "3000";
		student.payFee = "1000";
		student.payStatus = "部分缴费";
		student.subjectProgress = new ArrayList<LearningProgressInfo>(4);
		// There are four progress entries, one each for subjects 1 to 4. Subject 1 gets statusCode
		// 3 with its passed text; subjects 2 to 4 get statusCode 0 with the not-started text.
		for (int i = 1; i <= 4; i++) {
			LearningProgressInfo progress = new LearningProgressInfo(i);
			progress.id = i;
			progress.statusCode = i == 1 ? 3 : 0;
			progress.subjectStatus = i == 1 ? "已通过" : "未开始";
			student.subjectProgress.add(progress);
		}
		// The pay list holds a single stage that is marked as paid.
		student.payInfos = new ArrayList<PayInfo>(1);
		PayInfo pay = new PayInfo();
		pay.stageName = "首付";
		pay.payedFee = "2000";
		pay.isPayed = true;
		student.payInfos.add(pay);
		return student;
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
