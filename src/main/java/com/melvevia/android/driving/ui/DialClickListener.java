/*
 * Opens the phone dialer for one student: each list row's phone icon gets its own instance bound
 * to that row's student, and the dial intent is started through the fragment that owns the
 * adapter.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvevia.android.driving.entity.Student;

final class DialClickListener implements View.OnClickListener {
	final com.melvevia.android.driving.ui.StudentListFragment.StudentListAdapter adapter;
	final Student student;

	DialClickListener(com.melvevia.android.driving.ui.StudentListFragment.StudentListAdapter adapter, Student student) {
		this.adapter = adapter;
		this.student = student;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The number from the student's mobile field goes into a tel: URI; ACTION_DIAL only fills
		// in the dialer and does not place the call.
		intent.setData(Uri.parse("tel:" + student.mobile));
		adapter.getFragment().startActivity(intent);
	}
}
