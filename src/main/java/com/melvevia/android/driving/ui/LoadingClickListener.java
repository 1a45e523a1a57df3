/*
 * Click listener installed on the fragment's loading panel, holding the StudentListFragment it was
 * created for.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class LoadingClickListener implements View.OnClickListener {
	final StudentListFragment fragment;

	LoadingClickListener(StudentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

	}

}
