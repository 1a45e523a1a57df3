/*
 * An AsyncTask that builds a list of two packages with names, a shared description, prices and one
 * attribute entry each. It gives that list to the callback's onSuccess on the main thread.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.Package;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Returns fixed packages, as PackageListParser gives.
 */
final class PackageListTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;

	PackageListTask(MockServerService service, ServerService.Callback callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		List<Package> packages = new ArrayList<Package>(2);
		String[] names = { "普通班", "VIP班" };
		for (int i = 0; i < names.length; i++) {
			Package pkg = new Package();
			pkg.name = names[i];
			pkg.description = "周一至周日训练";
			// The price steps up by 1000 for each index: "3000" for the first package and "4000"
			// for the second.
			pkg.totalPrice = String.valueOf(3000 + i * 1000);
			// Each package gets its own map, so changing one package's attrs does not affect the
			// other.
			pkg.attrs = new HashMap<String, String[]>(1);
			pkg.attrs.put("服务", new String[] { "接送" });
			packages.add(pkg);
		}
		return packages;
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
