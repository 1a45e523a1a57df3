/*
 * An AsyncTask that builds a signed-in Coach with an id, account, name, avatar path and session
 * id. It passes that Coach to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.Coach;

/**
 * Returns a fixed signed-in coach, as CoachParser gives.
 */
final class CoachLoadTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	CoachLoadTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		Coach coach = new Coach();
		coach.id = 1;
		coach.account = "13900000000";
		coach.name = "王教练";
		coach.avatarPath = "/images/avatar.jpg";
		// Of the fixed coaches in these tasks, only this one carries a sessionId;
		// CoachDetailTask's profile leaves it unset.
		coach.sessionId = "mock-session";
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
