/*
 * Drives the visible side of an APK update download for DownloadService, reacting to ServerService
 * listener events. Its mode is fixed at construction: a normal update shows a custom ongoing
 * notification with pause and play buttons, while a forced update shows a system-alert progress
 * dialog. It reads and writes the service's package-private notification, views, manager, dialog,
 * prefs and versionResult fields. In normal mode onStart must run before onUpdate, onError or
 * onFinish touch the notification. Progress is saved in prefs under "last_dwon_size" so the next
 * start can resume, and a finished APK must match the installed package's name and signatures
 * before the installer opens.
 */
package com.melvevia.android.driving.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.DownUploadInfo;
import com.melvevia.android.driving.view.CustomProgressDialog;

import java.io.File;
import java.util.Arrays;

final class DownloadCallback implements ServerService.UploadListener {
	final DownloadService service;
	/**
	 * Every callback branches on this flag, so notification fields are drawn only in normal mode
	 * and the dialog only in forced mode.
	 */
	final boolean forceUpdate;
	
	DownloadCallback(DownloadService service, boolean forceUpdate){
		this.service = service;
		this.forceUpdate = forceUpdate;
	}

	// 校验安装包与当前应用包名及签名一致
	private boolean matchesInstalledPackage(File apkFile) {
		// Returns false early when the archive cannot be parsed, carries no signatures, or names a
		// different package than this app.
		PackageManager pm = this.service.getPackageManager();
		String packageName = this.service.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays pairwise and in order, so both the count
			// and each certificate must match; if the installed package cannot be found, the
			// result is false.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public final void onSuccess(Object data) {
		// The resume offset goes back to 0 so the next download starts from scratch, and the
		// complete flag is set; both are written before the file is checked.
		this.service.prefs.edit().putLong("last_dwon_size", 0).apply();
		this.service.prefs.edit().putBoolean("download_complete", true).apply();

		// Clearing this makes the next onStart build a fresh notification instead of reusing the
		// old one.
		this.service.notification = null;
		// The download is over: a forced update's dialog goes, and so does the service.
		if (forceUpdate && this.service.progressDialog != null)
			this.service.progressDialog.dismiss();
		this.service.stopSelf();
		
		// data is the downloaded file's path as a String.
		File apkFile = new File((String) data);
		if (apkFile.exists()) {
			// A mismatching APK is deleted and no installer opens; normal mode also removes the
			// notification, while forced mode stops here with its dialog already dismissed.
			if (!matchesInstalledPackage(apkFile)) {
				apkFile.delete();
				Log.e("DownloadService", "Package signature mismatch");
				if (!forceUpdate)
					this.service.notificationManager.cancel(R.layout.notification_download_layout);
				return;
			}
			// Resets the stored check time; commit() writes synchronously, before the installer
			// activity takes over.
			this.service.prefs.edit().putLong("last_check_update_time", 0L).commit();
			// The installer is reached through ACTION_VIEW on a file URI with the APK MIME type.
			Uri uri = Uri.fromFile(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			this.service.startActivity(intent);
			// In normal mode the notification is removed only after the installer has been
			// launched.
			if (!forceUpdate)
	            this.service.notificationManager.cancel(R.layout.notification_download_layout);
		} else {
			Log.e("DownloadService", "File not exits");
		}
	}

	@Override
	public final void onUpdate(Object data) {
		// data is expected to be a DownUploadInfo; a null one is ignored.
		DownUploadInfo info = (DownUploadInfo) data;
		if (info != null) {
			// Normal mode rewrites the RemoteViews and posts again under the same id, which
			// replaces the visible notification; percent is drawn against a maximum of 100, so 42
			// fills 42% of the bar.
			if (!forceUpdate){
				this.service.notificationViews.setTextViewText(R.id.tv_title, info.fileName);
	            this.service.notificationViews.setTextViewText(R.id.tv_percent, info.percent + "%");
	            this.service.notificationViews.setTextViewText(R.id.tv_speed, info.speed);
	            this.service.notificationViews.setProgressBar(R.id.prg_download, 100, info.percent, false);

	            // 下载完成
	            if (info.percent == 100) {
	                // At 100 the speed text becomes a done label, and the pause and play icons
	                // give way to the done icon.
	                this.service.notificationViews.setTextViewText(R.id.tv_speed, "下载完成");
	                this.service.notificationViews.setViewVisibility(R.id.iv_pause, View.GONE);
	                this.service.notificationViews.setViewVisibility(R.id.iv_play, View.GONE);
	                this.service.notificationViews.setViewVisibility(R.id.iv_done, View.VISIBLE);
	            }
	            // The views are assigned to contentView again before notify so the changes reach
	            // the posted notification.
	            this.service.notification.contentView = this.service.notificationViews;
	            this.service.notificationManager.notify(R.layout.notification_download_layout, this.service.notification);
			}else{
				// Forced mode only moves the dialog's bar; a null dialog is skipped.
				if (this.service.progressDialog != null) {
					this.service.progressDialog.progressBar.setProgress(info.percent);
					this.service.progressDialog.setTitle(R.string.downloading);
				}
			}
		}
	}

	@Override
	public final void onStart() {
		// Cleared on every attempt, so the flag is true only after onSuccess.
		this.service.prefs.edit().putBoolean("download_complete", false).apply();
		if (!forceUpdate){
			// The first start builds the notification once; a resume after a pause finds it still
			// set and only resets the icons and the pause intent.
			if (this.service.notification == null) {
				// 初始化通知
	            this.service.notification = new Notification(R.drawable.ic_notification, "APK " + this.service.getString(R.string.downloading), System.currentTimeMillis());
	            // FLAG_ONGOING_EVENT: the user cannot swipe it away during a download.
	            this.service.notification.flags = Notification.FLAG_ONGOING_EVENT;

	            // 初始化RemoteView
	            this.service.notificationViews = new RemoteViews(this.service.getPackageName(), R.layout.notification_download_layout);
	            // The title shows the downloading text until onUpdate supplies the file name.
	            this.service.notificationViews.setTextViewText(R.id.tv_title, this.service.getResources().getString(R.string.downloading));
	            this.service.notificationViews.setTextViewText(R.id.tv_percent, "0%");
	            this.service.notificationViews.setTextViewText(R.id.tv_speed, "0B/s");
	            this.service.notificationViews.setProgressBar(R.id.prg_download, 100, 0, false);
				
	            // The pause button sends control_action 1, and onStartCommand cancels the running
	            // task for it.
	            Intent intent = new Intent(this.service, DownloadService.class);
				intent.putExtra("control_action", 1);
				// FLAG_CANCEL_CURRENT: request code 0 is shared with the retry
				// intent, so the extras are replaced.
				PendingIntent pendingIntent = PendingIntent.getService(this.service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				this.service.notificationViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
				
				this.service.notification.contentView = this.service.notificationViews;
	            // The manager is fetched only here, so onError, onFinish and onSuccess in normal
	            // mode rely on a normal-mode onStart having run.
	            this.service.notificationManager = ((NotificationManager)this.service.getSystemService(Context.NOTIFICATION_SERVICE));
	            
	            // The layout id doubles as the notification id for every notify and cancel call.
	            this.service.notificationManager.notify(R.layout.notification_download_layout, this.service.notification);
			}else{
				// Resume path: the existing views show pause again and hide play and done.
				this.service.notificationViews.setViewVisibility(R.id.iv_pause, View.VISIBLE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_play, View.GONE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_done, View.GONE);
	           
	            Intent intent = new Intent(this.service, DownloadService.class);
				intent.putExtra("control_action", 1);
				PendingIntent pendingIntent = PendingIntent.getService(this.service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				this.service.notificationViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
			}
		}else{
			// A Service has no activity window, so the dialog uses the system-alert window type;
			// each forced onStart creates a new dialog.
			this.service.progressDialog = new CustomProgressDialog(this.service);
			this.service.progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			this.service.progressDialog.show();
			this.service.progressDialog.setTitle(R.string.downloading);
			this.service.progressDialog.progressBar.setProgress(0);
		}
	}

	@Override
	public final void onError(int code, String message) {
		Log.e("DownloadService", "onFailure =>" + code + "," + message);
		if (!forceUpdate){
			// Normal mode shows a failure label and swaps pause for play; the play intent carries
			// control_action 2 and the saved versionResult, so a tap starts the download again
			// through onStartCommand.
			this.service.notificationViews.setTextViewText(R.id.tv_speed, "下载失败");
            this.service.notificationViews.setViewVisibility(R.id.iv_pause, View.GONE);
            this.service.notificationViews.setViewVisibility(R.id.iv_play, View.VISIBLE);
            this.service.notificationViews.setViewVisibility(R.id.iv_done, View.GONE);
            Intent intent = new Intent(this.service, DownloadService.class);
			intent.putExtra("control_action", 2);
			intent.putExtra("version_info", this.service.versionResult);
			PendingIntent pendingIntent = PendingIntent.getService(this.service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			this.service.notificationViews.setOnClickPendingIntent(R.id.iv_play, pendingIntent);
            this.service.notification.contentView = this.service.notificationViews;
            this.service.notificationManager.notify(R.layout.notification_download_layout, this.service.notification);	
		}else{
			// Forced mode only closes the dialog.
			if (this.service.progressDialog != null) {
				this.service.progressDialog.dismiss();
			}
		}
	}

	@Override
	public final void onFinish(int code, String message, long downloadedSize, boolean paused) {
		// Saves how many bytes have arrived; onStartCommand passes this as the resume offset, so a
		// pause at 3,000,000 bytes restarts from byte 3,000,000.
		this.service.prefs.edit().putLong("last_dwon_size", downloadedSize).apply();
		if (!forceUpdate){
			// Pause and failure differ only in the speed label; both show the play button.
			if (paused) {
	            this.service.notificationViews.setTextViewText(R.id.tv_speed, "暂停");
	            this.service.notificationViews.setViewVisibility(R.id.iv_pause, View.GONE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_play, View.VISIBLE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_done, View.GONE);
	        } else {
	            this.service.notificationViews.setTextViewText(R.id.tv_speed, "下载失败");
	            this.service.notificationViews.setViewVisibility(R.id.iv_pause, View.GONE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_play, View.VISIBLE);
	            this.service.notificationViews.setViewVisibility(R.id.iv_done, View.GONE);
	        }
			// Tapping play re-enters onStartCommand with version_info, which reads
			// "last_dwon_size" and resumes from there.
			Intent intent = new Intent(this.service, DownloadService.class);
			intent.putExtra("control_action", 2);
			intent.putExtra("version_info", this.service.versionResult);
			PendingIntent pendingIntent = PendingIntent.getService(this.service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			this.service.notificationViews.setOnClickPendingIntent(R.id.iv_play, pendingIntent);
	        this.service.notification.contentView = this.service.notificationViews;
	        this.service.notificationManager.notify(R.layout.notification_download_layout, this.service.notification);
		}
		// A failed download ends the service; a paused one keeps it for the resume.
		if (!paused)
			this.service.stopSelf();
	}
}
