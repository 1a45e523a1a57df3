/*
 * A BroadcastReceiver that, on each broadcast it gets, looks up the current active network through
 * ConnectivityManager and passes it to its listener, which may receive null.
 */
package com.melvevia.android.driving.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands the active network (null when there is none) to its listener on each connectivity change.
 */
public class NetworkReceiver extends BroadcastReceiver {

	public static interface NetworkChangeListener {
		public void onNetworkChanged(NetworkInfo networkInfo);
	}

	final NetworkChangeListener listener;

	public NetworkReceiver(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (listener != null) {
			// getActiveNetworkInfo returns null when no network is active, so a listener must
			// handle null as meaning offline.
			listener.onNetworkChanged(manager.getActiveNetworkInfo());
		}
	}
}
