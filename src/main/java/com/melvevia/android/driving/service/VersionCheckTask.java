/*
 * Answers a version check for the mock service: the background step builds a fixed VersionResult
 * with no network access, and the main thread passes it to the callback.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.VersionResult;

final class VersionCheckTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	VersionCheckTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		VersionResult version = new VersionResult();
		version.updateInfo = "1.界面优化\n" + "2.新增消息通知功能\n" + "3.修改一些bug";
		version.versionCode = 25;
		version.downloadUrl = "http://downloads.example/resource/android/apk/app-release-v0.9.90.apk";
		version.forceUpdate = false;
		version.versionName = "0.9.90";
		return version;
	}

	@Override
	protected final void onPostExecute(Object data) {
		// A null callback drops the result.
		if (callback != null) {
			if (data != null) {
				callback.onSuccess(data);
			} else {
				callback.onError(-1, "test error");
			}
		}
	}

}
