/*
 * An AsyncTask that builds two PhotoInfo entries, each with a full image URL and a thumbnail URL,
 * marked as waiting to download. It returns them through the callback's onSuccess on the main
 * thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * Returns fixed photos, as PhotoListParser gives.
 */
final class PhotoListTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	PhotoListTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>(2);
		for (int i = 1; i <= 2; i++) {
			PhotoInfo photo = new PhotoInfo();
			photo.id = i;
			// The paths are absolute, built on RestApi.baseUrl: photo 1 gives baseUrl +
			// "/images/photo1.jpg", and its thumbnail gives "/images/photo1_s.jpg".
			photo.path = AppConfig.RestApi.baseUrl + "/images/photo" + i + ".jpg";
			photo.thumbneilPath = AppConfig.RestApi.baseUrl + "/images/photo" + i + "_s.jpg";
			// hashCode and photoSize are left unset; only id, the two paths and status are given.
			photo.status = PhotoInfo.STATUS_TO_DOWNLOAD;
			photos.add(photo);
		}
		return photos;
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
