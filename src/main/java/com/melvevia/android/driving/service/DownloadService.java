/*
 * Starts and controls the APK download for a version update. A start intent with control_action 1
 * cancels the running download task. Any other non-null intent must carry a VersionResult under
 * "version_info", and it starts a download from the byte offset saved in prefs under
 * "last_dwon_size". The notification, dialog, prefs and versionResult fields are package-private
 * so DownloadCallback can drive the UI and save progress.
 */
package com.melvevia.android.driving.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.view.CustomProgressDialog;

public class DownloadService extends Service {
	
	NotificationManager notificationManager;
    Notification notification;
    RemoteViews notificationViews;
    SharedPreferences prefs;
    VersionResult versionResult;
    
    private AsyncTask downloadTask;
    CustomProgressDialog progressDialog;
    private ServerService apiClient;
    
	@Override
	public void onCreate() {
		super.onCreate();
		 this.prefs = getSharedPreferences(AppConfig.appPackage, MODE_PRIVATE);
		 this.apiClient = ServerService.create(this, ServerService.TYPE_REMOTE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int action = -1;
		if (intent != null) {
			action = intent.getIntExtra("control_action", -1);
		}

		if (action == 1) {
			if (this.downloadTask != null) {
				this.downloadTask.cancel(true);
			}
			return START_NOT_STICKY;
		}

		// 系统重启服务时 intent 为空，没有可下载的版本信息
		if (intent == null) {
			return START_NOT_STICKY;
		}
		
		this.versionResult = (VersionResult) intent.getSerializableExtra("version_info");
		// This needs the version_info extra to be present.
		boolean forceUpdate = this.versionResult.forceUpdate;
		
		long lastDownloadSize = this.prefs.getLong("last_dwon_size", 0);
		this.downloadTask = apiClient.downloadFile(this.versionResult.downloadUrl, forceUpdate, lastDownloadSize, new DownloadCallback(this, forceUpdate));

		// START_STICKY asks the system to restart the service after it is killed; that restart
		// brings a null intent, which is handled above.
		return START_STICKY;
	}
}
