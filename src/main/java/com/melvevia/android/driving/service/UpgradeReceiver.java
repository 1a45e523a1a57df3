/*
 * A BroadcastReceiver that reads a VersionResult from the "version_info" extra and passes it to
 * its listener. It works together with UpgradeCallback, which sends that extra only when the
 * server's version is newer.
 */
package com.melvevia.android.driving.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvevia.android.driving.entity.VersionResult;

/**
 * Hands the newer version carried by AppConfig.upgradeAction (extra "version_info") to its listener.
 */
public class UpgradeReceiver extends BroadcastReceiver {

	public static interface UpgradeListener {
		public void onUpgradeInfo(VersionResult versionInfo);
	}

	final UpgradeListener listener;

	public UpgradeReceiver(UpgradeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		VersionResult version = (VersionResult) intent.getSerializableExtra("version_info");
		// A broadcast without the extra, or a receiver built with a null listener, is ignored
		// without any error.
		if (listener != null && version != null) {
			listener.onUpgradeInfo(version);
		}
	}
}
