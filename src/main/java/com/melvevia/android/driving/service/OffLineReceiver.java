package com.melvevia.android.driving.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvevia.android.driving.config.AppConfig;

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
		if (listener != null && AppConfig.offlineAction.equals(intent.getAction())) {
			listener.onOffline();
		}
	}
}
