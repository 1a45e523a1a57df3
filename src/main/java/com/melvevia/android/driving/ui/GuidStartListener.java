/*
 * Click listener for the guide pages' enter button: it builds main-screen and login intents from
 * the adapter's activity and hands both to GuidActivity.startNextActivity.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;

/**
 * UI Activity-引导页面中的进入app按钮监听类
 */
final class GuidStartListener implements View.OnClickListener {
	final GuidActivity.GuidPagerAdapter adapter;

	GuidStartListener(GuidActivity.GuidPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		Intent mainIntent = new Intent(adapter.activity, MainActivity.class);
		final Intent loginIntent = new Intent(adapter.activity, LoginActivity.class);
		GuidActivity.startNextActivity(adapter.activity, mainIntent, loginIntent);
	}

}
