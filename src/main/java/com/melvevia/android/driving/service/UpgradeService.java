/*
 * On each start, looks up this app's installed version name and asks the server for the latest
 * version through ServerService.checkVersion. The result goes to an UpgradeCallback that also gets
 * the installed package info. saveVersionInfo stores a VersionResult's fields in prefs under fixed
 * keys.
 */
package com.melvevia.android.driving.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;

public class UpgradeService extends Service {
	private ServerService apiClient;
	SharedPreferences prefs;

	// 保存服务端返回的版本信息
	void saveVersionInfo(VersionResult result) {
		this.prefs.edit().putInt("version_code", result.versionCode).putString("version_name", result.versionName)
				.putBoolean("force_update", result.forceUpdate).putString("download_url", result.downloadUrl)
				.putString("update_info", result.updateInfo).apply();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 this.prefs = getSharedPreferences(AppConfig.appPackage, MODE_PRIVATE);
		 this.apiClient = ServerService.create(this, ServerService.TYPE_REMOTE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With the default -1 or any past time, including the 0 written after a verified download,
		// the difference is positive; for example, now=1000 and last=0 gives 1000 > 0, so the
		// check runs.
		long lastUpdateTime = this.prefs.getLong("last_check_update_time", -1);
		if (System.currentTimeMillis() - lastUpdateTime > 0) {
			PackageInfo packageInfo = null;
			try {
				// Flags 0: only basic fields such as versionName are needed.
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			apiClient.checkVersion(packageInfo.versionName, new UpgradeCallback(this, packageInfo));
		}
		// START_NOT_STICKY: the system does not restart this service after killing it.
		return Service.START_NOT_STICKY;
	}
}
