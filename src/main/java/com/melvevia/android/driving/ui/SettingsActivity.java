/*
 * Settings screen: navigation to change-password and feedback, logout, version display and update
 * handling. onCreate reads the installed package info and restores any saved update details from
 * preferences into versionResult. It shows the version name with a suffix for non-Release modes
 * and shows the upgrade badge when the saved versionCode is newer than the installed one. Taps on
 * the version row are counted and debounced through handler message 1. The package-private methods
 * below show the update dialog, install a downloaded APK, request logout, check for updates and
 * clear saved version data; they serve the listener and callback classes this activity creates.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.view.ActionDialog;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout changePasswordLayout, changePhoneLayout, notificationLayout, clearCacheLayout, feedbackLayout,
			versionInfoLayout;
	private TextView versionText;
	private Button logoutButton;

	private ActionDialog logoutDialog;
	ActionDialog versionDialog;

	PackageInfo packageInfo;
	VersionResult versionResult;
	TextView upgradeBadge;

	int versionClickCount = 0;
	/**
	 * Static, so it is shared by every instance; each onCreate replaces it with a handler for the
	 * newest activity.
	 */
	static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initDisconnectView();

		setToolbar(R.drawable.ic_arrow_left, new SettingsBackListener(this), 0, null, R.string.settings);

		packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		handler = new SettingsMessageHandler(this);

		// A stored version_code above 0 marks saved update details; the default -1 means none were
		// saved, and versionResult stays null.
		if (prefs.getInt("version_code", -1) > 0) {
			versionResult = new VersionResult();
			versionResult.versionCode = prefs.getInt("version_code", -1);
			versionResult.versionName = prefs.getString("version_name", "");
			versionResult.downloadUrl = prefs.getString("download_url", "");
			versionResult.forceUpdate = prefs.getBoolean("force_update", false);
			versionResult.updateInfo = prefs.getString("update_info", "");
		}

		changePhoneLayout = (LinearLayout) findViewById(R.id.lyt_change_phone);
		changePhoneLayout.setOnClickListener(this);
		changePasswordLayout = (LinearLayout) findViewById(R.id.lyt_change_password);
		changePasswordLayout.setOnClickListener(this);
		notificationLayout = (LinearLayout) findViewById(R.id.lyt_notification);
		notificationLayout.setOnClickListener(this);
		clearCacheLayout = (LinearLayout) findViewById(R.id.lyt_clear_cache);
		clearCacheLayout.setOnClickListener(this);
		feedbackLayout = (LinearLayout) findViewById(R.id.lyt_feedback);
		feedbackLayout.setOnClickListener(this);
		versionInfoLayout = (LinearLayout) findViewById(R.id.lyt_version_info);
		versionInfoLayout.setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.tv_version);
		String versionName = packageInfo.versionName;
		// Release builds show the plain name; Test and Beta get their own suffix, and any other
		// mode gets "_Dev". For example, "2.1" in Beta mode shows "2.1_Beta".
		if (!AppConfig.appMode.contentEquals("Release")) {
			if (AppConfig.appMode.contentEquals("Test")) {
				versionName += "_Test";
			} else if (AppConfig.appMode.contentEquals("Beta")) {
				versionName += "_Beta";
			} else {
				versionName += "_Dev";
			}
		}
		versionText.setText(versionName);
		upgradeBadge = (TextView) findViewById(R.id.tv_upgrade);
		// The badge compares the saved remote version code with the installed versionCode, so it
		// appears without a network call.
		if (versionResult != null && versionResult.versionCode > packageInfo.versionCode) {
			upgradeBadge.setVisibility(View.VISIBLE);
		} else {
			upgradeBadge.setVisibility(View.GONE);
		}

		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		if (R.id.btn_logout == view.getId()) {
			logoutDialog = new ActionDialog.Builder(this).setMessage(R.string.tips_logout)
					.setPositiveButton(android.R.string.ok, new LogoutClickListener(this))
					.setNegativeButton(android.R.string.cancel, null).show();
		} else if (R.id.lyt_change_password == view.getId()) {
			intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (R.id.lyt_version_info == view.getId()) {
			// Each tap cancels the pending message and schedules a new one, so message 1 is sent
			// only 500 ms after the last of a quick series of taps. For example, three taps 200 ms
			// apart give one message with versionClickCount at 3.
			versionClickCount++;
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 500);
		} else if (R.id.lyt_feedback == view.getId()) {
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * 显示更新提示对话框
	 */
	void showUpdateDialog(VersionResult result) {
		String content = getResources().getString(R.string.content_update_prefix) + result.versionName
				+ " :<br/><br/>" + result.updateInfo;
		boolean forceUpdate = result.forceUpdate;
		// The dialog is built once. Later calls only replace its message text if it is not
		// showing, so the buttons and the cancelable setting stay as built for the first result.
		if (versionDialog == null) {
			versionDialog = new ActionDialog.Builder(this).setTitle("").setMessage(content)
					.setPositiveButton(R.string.update_now, new DownloadClickListener(this, result))
					.setNegativeButton(R.string.update_later, new NoOpClickListener(this, forceUpdate))
					.setCancelable(!forceUpdate).show();
		} else if (!versionDialog.isShowing()) {
			versionDialog.setMessage(content);
			versionDialog.show();
		}
	}

	/**
	 * 安装下载的安装包
	 */
	void installApk(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the package installer open in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}

	void requestLogout(boolean returnToLogin) {
		int userId = prefs.getInt("user_id", -1);
		// A missing user id is sent as -1, and returnToLogin is passed on to LogoutCallback.
		serviceHelper.logout(userId, new LogoutCallback(this, returnToLogin));
	}

	/**
	 * 检查新版本
	 */
	void checkUpdate() {
		showLoading("检测更新");
		// The installed versionName is what the server compares against.
		serviceHelper.checkVersion(packageInfo.versionName, new VersionCheckCallback(this));
	}

	/**
	 * 清除保存的版本信息
	 */
	void clearVersionInfo() {
		// These are the five keys onCreate restores; after they are removed, version_code falls
		// back to -1, so no versionResult is rebuilt. apply writes them in the background.
		prefs.edit().remove("version_code").remove("version_name").remove("download_url").remove("force_update")
				.remove("update_info").apply();
	}
}
