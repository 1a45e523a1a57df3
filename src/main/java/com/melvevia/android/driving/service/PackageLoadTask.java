/*
 * An AsyncTask that builds one Package with a name, description, price and one attribute key. It
 * passes that Package to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.Package;

import java.util.HashMap;

/**
 * Returns a fixed package, as PackageParser gives.
 */
final class PackageLoadTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	PackageLoadTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		Package pkg = new Package();
		pkg.name = "普通班";
		pkg.description = "周一至周五训练";
		pkg.totalPrice = "3000";
		pkg.attrs = new HashMap<String, String[]>(1);
		// One key can hold several values; here the single key maps to two entries.
		pkg.attrs.put("服务", new String[] { "接送", "一人一车" });
		return pkg;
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
