/*
 * An AsyncTask that builds one Coach profile with fixed fields in the background and gives it to
 * the callback's onSuccess on the main thread. No network or disk is touched.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.Coach;

/**
 * Returns a fixed coach profile, as CoachDetailParser gives.
 */
final class CoachDetailTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	CoachDetailTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		// Only the fields assigned below are set; every other Coach field keeps the value a new
		// Coach starts with.
		Coach coach = new Coach();
		coach.id = 1;
		coach.account = "13900000000";
		coach.name = "王教练";
		coach.avatarPath = "/images/avatar.jpg";
		coach.carNo = "京A12345";
		coach.carType = "C1";
		coach.trainPlace = "东区训练场";
		coach.sex = "男";
		coach.schoolBelong = "示例驾校";
		coach.junior = "5";
		coach.carBrand = "捷达";
		coach.coachCardId = "C0001";
		coach.introduce = "";
		coach.serviceTel = "";
		coach.skillScores = 5;
		coach.sumScores = "5";
		// A comemtAmount of 2 matches the two comments that CommentsLoadTask returns for each
		// page.
		coach.comemtAmount = 2;
		return coach;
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
