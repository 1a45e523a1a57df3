/*
 * Click handler for the error panel: a click reloads the first page of both tabs, ongoing (0)
 * first, then finished (1).
 */
package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * 加载错误，重新加载
 *
 */
final class ErrorRetryListener implements View.OnClickListener {
	final StudentListFragment fragment;

	ErrorRetryListener(StudentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loadStudents(0, fragment.pageSize, 0);
		fragment.loadStudents(0, fragment.pageSize, 1);
	}

}
