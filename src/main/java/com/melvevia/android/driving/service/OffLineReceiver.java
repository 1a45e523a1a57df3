/*
 * A BroadcastReceiver that calls its listener's onOffline for every broadcast it receives. The
 * intent's contents are not read, and a null listener turns each broadcast into a no-op.
 */
package com.melvevia.android.driving.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener that the session ended (AppConfig.offlineAction).
 */
public class OffLineReceiver extends BroadcastReceiver {

	public static interface OffLineListener {
		public void onOffline();
	}

	final OffLineListener listener;

	public OffLineReceiver(OffLineListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onOffline();
		}
	}
}
