package com.melvevia.android.driving.service;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;

/**
 * Keeps the version the server returns and, when it is newer than the installed one, broadcasts it
 * (AppConfig.upgradeAction, extra "version_info") to the screen in front.
 */
final class UpgradeCallback implements ServerService.Callback {
	final UpgradeService service;
	final PackageInfo packageInfo;

	UpgradeCallback(UpgradeService service, PackageInfo packageInfo) {
		this.service = service;
		this.packageInfo = packageInfo;
	}

	@Override
	public final void onSuccess(Object data) {
		VersionResult result = (VersionResult) data;
		// Saved before the comparison, so a version that is equal or older is kept as well.
		this.service.saveVersionInfo(result);
		// Only a strictly higher versionCode is broadcast.
		if (result.versionCode > packageInfo.versionCode) {
			Intent intent = new Intent(AppConfig.upgradeAction);
			// UpgradeReceiver reads this back with getSerializableExtra under the same key.
			intent.putExtra("version_info", result);
			this.service.sendBroadcast(intent);
		}
	}

	@Override
	public final void onError(int code, String message) {
	}
}
