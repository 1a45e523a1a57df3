/*
 * Base screen for the app's activities: on creation it tints the status bar on KitKat and later,
 * passes itself as listener to the network, upgrade and offline receivers, opens the private
 * preferences and creates the remote service helper. Each resume checks for a stored user id and
 * registers the three receivers, which each pause unregisters again. Subclasses call the final
 * helpers after setContentView to fill the shared toolbar and wire the disconnect, loading and
 * error views. They then drive an in-page loading cycle with showLoadingState and hideLoading, or
 * a modal dialog with showLoading and dismissLoading.
 */
package com.melvevia.android.driving.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.service.NetworkReceiver;
import com.melvevia.android.driving.service.NetworkReceiver.NetworkChangeListener;
import com.melvevia.android.driving.service.OffLineReceiver;
import com.melvevia.android.driving.service.OffLineReceiver.OffLineListener;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.service.UpgradeReceiver;
import com.melvevia.android.driving.service.UpgradeReceiver.UpgradeListener;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.ActionDialog;
import com.melvevia.android.driving.view.CustomToolbar;
import com.melvevia.android.driving.view.SimpleProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements UpgradeListener, NetworkChangeListener
		, OffLineListener {
	protected LinearLayout disconnectView; // 无网络连接时显示
	protected SimpleProgressDialog loadingDialog; // 加载对话框
	protected CustomToolbar toolbar;
	protected SharedPreferences prefs;
	protected ServerService serviceHelper;
	/**
	 * Filled by setLoadingErrorViews; either view may stay null when the layout lacks its id, and
	 * every method that uses them checks for that.
	 */
	LinearLayout loadingView;
	LinearLayout errorView;
	/**
	 * Only set when errorView was found; showLoadingState touches it only while errorView is
	 * visible.
	 */
	private ImageView errorIcon;
	protected NetworkReceiver networkReceiver;
	private UpgradeReceiver upgradeReceiver;
	private OffLineReceiver offLineReceiver;
	/**
	 * Built on the first upgrade notice and reused for later ones.
	 */
	protected ActionDialog updateDialog;
	/**
	 * Starts at 1; this class writes 2 in showLoadingState and 0 in hideLoading.
	 */
	int state = 1; // 加载状态：2 表示正在加载

	// 安装下载好的新版本
	static void installApk(BaseActivity activity, File file) {
		// Resets the stored check time to 0, overwriting the time onUpgradeInfo records for a
		// non-forced update.
		activity.prefs.edit().putLong("last_check_update_time", 0L).commit();
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets the installer start from this static helper in a task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type makes the system route the file to the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 4.4或以上版本，设置状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status lets the window draw beneath the status bar, and the tint manager
			// paints the toolbar color there; setToolbar adds a 20 dp top margin on the same
			// versions to keep the toolbar below it.
			Window window = getWindow();  
	        WindowManager.LayoutParams winParams = window.getAttributes();  
	        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	        window.setAttributes(winParams);
		    final SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		    mTintManager.setStatusBarTintEnabled(true);
		    mTintManager.setNavigationBarTintEnabled(true);
		    int color = getResources().getColor(R.color.base_color_toolbar);
		    mTintManager.setTintColor(color);
		}
		// The receivers are built once here but registered only between onResume and onPause.
		networkReceiver = new NetworkReceiver(this);
		upgradeReceiver = new UpgradeReceiver(this);
		offLineReceiver = new OffLineReceiver(this);
		
		// Subclasses and the static helpers read prefs and serviceHelper, so both exist before any
		// subclass code that runs after super.onCreate.
		prefs = getSharedPreferences(AppConfig.appPackage, Context.MODE_PRIVATE);
		serviceHelper = ServerService.create(this, ServerService.TYPE_REMOTE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//如果没有用户id，跳转到登录页面重新登录
		 if (prefs.getInt("user_id", -1) == -1) {
			// A user_id of -1 is the default, meaning none is stored; the login, welcome and
			// quick-login screens are exempt, since they are where the user logs in. The dialog
			// cannot be cancelled, so the only way out is the button's LoginClickListener.
			if (!(BaseActivity.this instanceof LoginActivity)&&
				!(BaseActivity.this instanceof WelcomeActivity)&&
				!(BaseActivity.this instanceof QuickLoginActivity)) {
				//去登录页面重新登录
				new ActionDialog.AlertDialogBuilder(BaseActivity.this)
				.setMessage("您被强制下线，请重新登录！")
				.setCancelable(false).setPositiveButton("确定", new LoginClickListener(BaseActivity.this))
				.setNegativeButton(null, null).show();
			}
			}
		 JPushInterface.onResume(this);
		
		
		// Each registration here is matched by an unregistration in onPause; Android throws when
		// unregistering a receiver that is not registered, so both lists must change together.
		IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, connectionFilter);
		IntentFilter upgradeFilter = new IntentFilter(AppConfig.upgradeAction);
		registerReceiver(upgradeReceiver, upgradeFilter);
		IntentFilter offLineFilter = new IntentFilter(AppConfig.offlineAction);
		registerReceiver(offLineReceiver, offLineFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		unregisterReceiver(networkReceiver);
		unregisterReceiver(upgradeReceiver);
		unregisterReceiver(offLineReceiver);
	}
	
	@Override
    protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving the activity window it
		// belongs to.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
        super.onDestroy();
    }

	/**
	 * 初始化无网状态组件
	 */
	protected final void initDisconnectView() {
		// Needs setContentView first; a layout without lyt_disconnect leaves the field null, and
		// onNetworkChanged then does nothing.
		disconnectView = (LinearLayout) findViewById(R.id.lyt_disconnect);
		if (disconnectView != null) {
			disconnectView.setOnClickListener(new DisconnectClickListener(this));
		}
	}

	/**
	 * 设置标题栏内容
	 * 
	 * @param leftBtnIconId
	 *            左边按钮图标Id
	 * @param leftListener
	 *            左边按钮点击事件
	 * @param rightBtnIconId
	 *            右边按钮图标Id
	 * @param rightListener
	 *            右边按钮点击事件
	 * @param textId
	 *            标题栏文字Id
	 */
	protected final void setToolbar(int leftBtnIconId, View.OnClickListener leftListener, int rightBtnIconId,
			View.OnClickListener rightListener, int textId) {
		// An icon id of 0 means no icon, so the toolbar gets a null drawable; for example, passing
		// 0 and null for the right side shows only the left button.
		Drawable leftDrawable = leftBtnIconId == 0 ? null : getResources().getDrawable(leftBtnIconId);
		Drawable rightDrawable = rightBtnIconId == 0 ? null : getResources().getDrawable(rightBtnIconId);
		CharSequence titleText = getText(textId);
		// Looked up on every call, so this must follow setContentView; without common_toolbar the
		// field ends up null and nothing else is set.
		toolbar = (CustomToolbar) findViewById(R.id.common_toolbar);
		if (toolbar != null) {
			// 设置左边按钮
			toolbar.setLeftBtnIcon(leftDrawable);
			// 设置左边按钮监听
			toolbar.setOnLeftIconClickListner(leftListener);
			// 设置标题
			toolbar.setTitle(titleText);
			// 设置标题不可点击
			toolbar.setOnTitleClickListener(null);
			// 设置右按钮
			toolbar.setRightBtnIcon(rightDrawable);
			// 设置右按钮监听
			toolbar.setOnRightIconClickListener(rightListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The cast requires the toolbar's parent to be a LinearLayout; the top margin
				// makes room for the translucent status bar set in onCreate.
				LinearLayout.LayoutParams toolbarPrams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
				toolbarPrams.setMargins(0, DisplayUtils.dipToPx(BaseActivity.this, 20), 0, 0);
				toolbar.setLayoutParams(toolbarPrams);
			}
		}
	}
	
	/**
	 * 设置Toolbar 右边显示一段文字
	 */
	protected final void setToolbarWithText(Drawable leftDrawable, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		// Unlike setToolbar, the title is the fixed R.string.empty resource and the right side
		// shows the title_use text instead of an icon.
		toolbar = (CustomToolbar) findViewById(R.id.common_toolbar);
		if(toolbar != null) {
			//设置左边按钮
			toolbar.setLeftBtnIcon(leftDrawable);
			//设置左边按钮监听
			toolbar.setOnLeftIconClickListner(leftListener);
			// 设置标题
			toolbar.setTitle(R.string.empty);
			// 设置标题不可点击
			toolbar.setOnTitleClickListener(null);
			//设置右边Text
			toolbar.setRightBtnText(R.string.title_use);
			//设置右边TextButton监听
			toolbar.setOnRightTextClickListener(rightListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				LinearLayout.LayoutParams toolbarPrams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
				toolbarPrams.setMargins(0, DisplayUtils.dipToPx(BaseActivity.this, 20), 0, 0);
				toolbar.setLayoutParams(toolbarPrams);
			}
		}
	}

	/**
	 * 设置加载界面和加载错误界面
	 */
	protected final void setLoadingErrorViews(View v, View.OnClickListener listener) {
		// With a view given, both are searched inside that view; with null, in the activity's
		// content.
		if (v != null) {
			loadingView = (LinearLayout) v.findViewById(R.id.lyt_loading);
			errorView = (LinearLayout) v.findViewById(R.id.lyt_error);
		} else {
			loadingView = (LinearLayout) findViewById(R.id.lyt_loading);
			errorView = (LinearLayout) findViewById(R.id.lyt_error);
		}
		// 加载出错点击重新请求
		if (errorView != null) {
			errorView.setOnClickListener(listener);
			errorIcon = (ImageView) errorView.findViewById(R.id.iv_error);
		}
		// 设置点击分发时间
		if(loadingView != null) {
			loadingView.setOnClickListener(new AdapterClickListener(this));
		}
	}

	protected final void showLoading(String message) {
		// A dialog already on screen only gets its message replaced, so repeated calls don't stack
		// dialogs; otherwise a new one is created and kept for dismissLoading and onDestroy.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
		} else {
			loadingDialog = SimpleProgressDialog.create(this, message);
		}
	}

	// 设置为加载数据状态
	protected final void showLoadingState() {
		// Marked as loading before any view check, so state reads 2 even when neither view exists.
		state = 2;
		// A visible error view means a retry: the error icon plays move_car with
		// BaseLoadingAnimationListener attached, instead of showing the rotating spinner.
		if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
			Animation moveFront = AnimationUtils.loadAnimation(this, R.anim.move_car);
			moveFront.setAnimationListener(new BaseLoadingAnimationListener(BaseActivity.this));
			errorIcon.startAnimation(moveFront);
		} else if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			ImageView loadingIcon = (ImageView) loadingView.findViewById(R.id.iv_loading);
			Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate360);
			loadingIcon.startAnimation(rotateAnimation);
		}
	}

	// 取消加载状态
	protected final void hideLoading(boolean succeed) {
		// state drops to 0 only when a loading view exists; without one it stays at 2.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			state = 0;
		}
		if (errorView != null) {
			// On failure the error view shows, and its click listener from setLoadingErrorViews
			// starts the retry.
			if (succeed) {
				errorView.setVisibility(View.GONE);
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected final CustomToolbar getToolbar() {
		return toolbar;
	}

	protected final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public final void onNetworkChanged(NetworkInfo networkInfo) {
		if (disconnectView != null) {
			// A null NetworkInfo counts as disconnected, the same as one that is not connected.
			if (networkInfo != null && networkInfo.isConnected()) {
				disconnectView.setVisibility(View.GONE);
			} else {
				disconnectView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onUpgradeInfo(VersionResult versionInfo) {
		// 弹出新版本提示框，提示用户升级
		String versionName = versionInfo.versionName;
		// The message is the prefix resource, the version name, two HTML line breaks, then the
		// update notes.
		String updateMessage = getResources().getString(R.string.content_update_prefix) + versionName + " :<br/><br/>"
				+ versionInfo.updateInfo;
		// Only a non-forced update records when it was shown; a forced one leaves the stored time
		// as it was.
		final boolean needForceUpdate = versionInfo.forceUpdate;
		if (!needForceUpdate) {
			prefs.edit().putLong("last_check_update_time", System.currentTimeMillis()).commit();
		}
		// The dialog is built once. A later notice only swaps the message on a hidden dialog,
		// keeping the button listeners and cancelability from the first build, and a notice that
		// arrives while the dialog shows changes nothing.
		if (updateDialog == null) {
			updateDialog = new ActionDialog.AlertDialogBuilder(this)
					.setTitle("")
					.setMessage(updateMessage)
					.setPositiveButton(R.string.update_now,
							new UpdateClickListener(this, versionInfo))
					.setNegativeButton(
							R.string.update_later,
							new FinishOnClickListener(this, needForceUpdate))
					.setCancelable(!needForceUpdate).show();
		} else if (!updateDialog.isShowing()) {
			updateDialog.setMessage(updateMessage);
			updateDialog.show();
		}
	}

	@Override
	public final void onOffline() {
		// apply writes in the background; removing user_id also makes the next onResume of any
		// non-login screen show the forced-offline prompt.
		prefs.edit().remove("user_id").remove("user_name").remove("user_avatar").remove("session_id")
				.apply();
		
		// 做退出登录操作
		ActionDialog offlineDialog = new ActionDialog.AlertDialogBuilder(this)
				.setTitle(R.string.logout_tips).setCancelable(false)
				.setPositiveButton("我知道了", new LoginClickListener(this))
				.setNegativeButton(null, null).create();
		
		// The dialog cannot be cancelled, so the user must press the button wired to
		// LoginClickListener.
		offlineDialog.show();
		
	}
}
