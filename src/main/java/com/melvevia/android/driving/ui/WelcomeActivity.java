/*
 * Splash screen. onCreate sizes the logo animation view to the screen minus 225 dp and builds the
 * curve it follows. Each resume posts a delayed WelcomeNavigateRunnable with main and login
 * intents, and starts the upgrade and location services. startNextActivity picks the next screen:
 * the guide on first launch, the main screen for a logged-in user, otherwise login, then it
 * finishes the splash.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.LocationService;
import com.melvevia.android.driving.service.UpgradeService;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.LogoAnimationSurfaceView;

import java.util.Arrays;

public class WelcomeActivity extends BaseActivity {
	private Handler handler;
	private Runnable delayedStart;
	private LogoAnimationSurfaceView logoView;

	// 首次启动进入引导页，已登录进入主页，否则进入登录页
	static void startNextActivity(WelcomeActivity activity, Intent mainIntent, Intent loginIntent) {
		// show_guide_page defaults to true, so preferences without that key lead to the guide; a
		// user_id of -1 means nobody is logged in.
		if (activity.prefs.getBoolean("show_guide_page", true)) {
			activity.startActivity(new Intent(activity, GuidActivity.class));
		} else if (activity.prefs.getInt("user_id", -1) != -1) {
			activity.startActivity(mainIntent);
		} else {
			activity.startActivity(loginIntent);
		}
		// Finishing keeps the splash out of the back stack.
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		this.logoView = (LogoAnimationSurfaceView) findViewById(R.id.lav_logo_anim);

		final int screenWidth = DisplayUtils.getScreenWidth(this);

		// The animation gets the full width but the height minus 225 dp.
		final int screenHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dipToPx(this, 225);
		// 按可用区域设置Logo动画的尺寸和路径
		LogoAnimationSurfaceView logo = this.logoView;
		logo.viewWidth = screenWidth;
		logo.viewHeight = screenHeight;
		logo.logoRect = new RectF(0.0f, 0.0f, logo.viewWidth, logo.viewHeight);
		// Six control points are scaled to the view, the first 20 px above the top and the last at
		// the bottom-right corner; buildCurve joins them into the path that pathMeasure then
		// measures.
		logo.points[0] = logo.new ControlPoint(0.4f * logo.viewWidth, -20.0f);
		logo.points[1] = logo.new ControlPoint(0.375f * logo.viewWidth, 0.0893f * logo.viewHeight);
		logo.points[2] = logo.new ControlPoint(0.7f * logo.viewWidth, 0.2656f * logo.viewHeight);
		logo.points[3] = logo.new ControlPoint(0.4444f * logo.viewWidth, 0.5357f * logo.viewHeight);
		logo.points[4] = logo.new ControlPoint(logo.viewWidth, 0.8571f * logo.viewHeight);
		logo.points[5] = logo.new ControlPoint(logo.viewWidth, logo.viewHeight);
		logo.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		logo.paint.setColor(Color.BLACK);
		logo.path = new Path();
		logo.buildCurve(logo.path, Arrays.asList(logo.points));
		logo.pathMeasure = new PathMeasure();
		logo.pathMeasure.setPath(logo.path, false);
		// The threads start here only if the surface is already ready, and threadStarted keeps
		// them from being started twice, which Thread would reject.
		if (!logo.threadStarted && logo.surfaceReady) {
			logo.drawThread.start();
			logo.timerThread.start();
			logo.threadStarted = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Forbidden BACK Key
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		final Intent mainIntent = new Intent(this, MainActivity.class);
		final Intent loginIntent = new Intent(this, LoginActivity.class);
		// A resume within the delay replaces the navigation posted before.
		if (handler != null)
			handler.removeCallbacks(delayedStart);
		// A new Handler binds to the main thread's looper, so the navigation runs on the UI
		// thread.
		handler = new Handler();
		delayedStart = new WelcomeNavigateRunnable(this, mainIntent, loginIntent);
		// Navigation waits 3 seconds from the latest resume.
		handler.postDelayed(delayedStart, 3000);

		// 每次进入APP时，开启升级服务
		startService(new Intent(this, UpgradeService.class));

		// 每次进入APP时，开启定位服务
		startService(new Intent(this, LocationService.class));
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending runnable stops navigation from firing after the activity is gone.
		if (handler != null)
			handler.removeCallbacks(delayedStart);
		// Each bitmap is recycled once, skipping any already recycled.
		if (logoView != null) {
			if (logoView.roadBitmap != null && !logoView.roadBitmap.isRecycled()) {
				logoView.roadBitmap.recycle();
			}
			if (logoView.carBitmap != null && !logoView.carBitmap.isRecycled()) {
				logoView.carBitmap.recycle();
			}
			System.gc();
		}
		super.onDestroy();
	}
}
