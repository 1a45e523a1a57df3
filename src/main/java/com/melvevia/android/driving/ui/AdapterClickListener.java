/*
 * Click listener that keeps the hosting BaseActivity it was created with, set once at
 * construction.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class AdapterClickListener implements View.OnClickListener {
	final BaseActivity activity;

	AdapterClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

	}

}
