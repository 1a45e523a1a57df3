package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Holds the activity but its click does nothing.
 */
final class AdapterClickListener implements View.OnClickListener {
	final BaseActivity adapter;

	AdapterClickListener(BaseActivity adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {

	}

}
