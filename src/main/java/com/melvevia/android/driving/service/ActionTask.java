/*
 * An AsyncTask that produces the string "success" on its worker thread. It passes that string to
 * the callback's onSuccess on the main thread, and drops it when the callback is null.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

/**
 * Reports success, as SubmitResponseParser does for the logout.
 */
final class ActionTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	ActionTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		return "success";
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
