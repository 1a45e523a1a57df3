/*
 * Opens StudentDetailActivity for a tapped student row and passes the student's id as the
 * student_id extra. Placeholder rows are TextViews and are ignored. position - 1 skips the single
 * header row that the list reports before the students.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class TabItemClickListener implements AdapterView.OnItemClickListener {
	final StudentListFragment fragment;
	final int tabIndex;

	TabItemClickListener(StudentListFragment fragment, int tabIndex) {
		this.fragment = fragment;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// 空布局
		if (!(view instanceof TextView)) {
			Intent intent = new Intent(fragment.activity, StudentDetailActivity.class);
			intent.putExtra("student_id",
					tabIndex == 0 ? fragment.ongoingStudents.get(position - 1).id : fragment.finishedStudents.get(position - 1).id);
			fragment.startActivity(intent);
		}
	}

}
