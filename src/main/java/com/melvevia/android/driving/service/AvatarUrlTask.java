/*
 * An AsyncTask that produces the relative avatar path "/images/avatar.jpg" in the background. It
 * hands that path to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

/**
 * Returns a fixed avatar path, as AvatarParser gives.
 */
final class AvatarUrlTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	AvatarUrlTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		return "/images/avatar.jpg";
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
