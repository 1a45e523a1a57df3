/*
 * Handles the server's answer to one student-list request; StudentListFragment.loadStudents
 * creates one per call with the tab, page and user it asked for. On success it puts the total
 * count in the tab title, replaces (page 0) or extends the tab's list, refreshes the adapter and
 * sets the pull mode. On failure it rolls back the page counter and, if the tab has no rows, falls
 * back to the rows and counts that onPause saved. Only tab 0 calls finishLoading, so the shared
 * loading and error panels follow the ongoing tab alone.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;

final class StudentListCallback implements ServerService.Callback {
	final StudentListFragment fragment;
	final int tabIndex;
	final int page;
	final int userId;

	StudentListCallback(StudentListFragment fragment, int tabIndex, int page, int userId) {
		this.fragment = fragment;
		this.tabIndex = tabIndex;
		this.page = page;
		this.userId = userId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object data) {
		fragment.listViews.get(tabIndex).onRefreshComplete();
		// The result is read as a two-element array: index 0 is the total count as an Integer,
		// index 1 is the page of students as an ArrayList.
		Object[] result = (Object[]) data;
		if (tabIndex == 0) {
			fragment.ongoingCount = (Integer) result[0];
			fragment.ongoingTab.setText("学习中(" + fragment.ongoingCount + ")");
			// Page 0 replaces the list, so a pull-down or onResume reload drops stale rows; later
			// pages are appended.
			if (fragment.ongoingStudents == null || page == 0) {
				fragment.ongoingStudents = (ArrayList<Student>) result[1];
			} else {
				fragment.ongoingStudents.addAll((ArrayList<Student>) result[1]);
			}
			fragment.ongoingAdapter.notifyDataSetChanged();
			// An empty tab allows only pull-down, so pull-up cannot ask for further pages.
			if (fragment.ongoingStudents == null || fragment.ongoingStudents.size() == 0) {
				fragment.listViews.get(0).setMode(Mode.PULL_FROM_START);
			} else {
				fragment.listViews.get(0).setMode(Mode.BOTH);
			}
			// An empty page undoes the increment from TabRefreshListener.onPullUpToRefresh, so the
			// next pull-up asks for the same page again.
			if (result[1] == null || ((ArrayList<Student>) result[1]).isEmpty()) {
				--fragment.ongoingPage;
			}
		} else if (tabIndex == 1) {
			fragment.finishedCount = (Integer) result[0];
			fragment.finishedTab.setText("已毕业(" + fragment.finishedCount + ")");
			if (fragment.finishedStudents == null || page == 0) {
				fragment.finishedStudents = (ArrayList<Student>) result[1];
			} else {
				fragment.finishedStudents.addAll((ArrayList<Student>) result[1]);
			}
			fragment.finishedAdapter.notifyDataSetChanged();
			if (fragment.finishedStudents == null || fragment.finishedStudents.size() == 0) {
				fragment.listViews.get(1).setMode(Mode.PULL_FROM_START);
			} else {
				fragment.listViews.get(1).setMode(Mode.BOTH);
			}
			if (result[1] == null || ((ArrayList<Student>) result[1]).isEmpty()) {
				--fragment.finishedPage;
			}
		}
		if (tabIndex == 0) {
			fragment.finishLoading(true);
		}
	}

	@Override
	public void onError(int code, String message) {
		fragment.listViews.get(tabIndex).onRefreshComplete();
		// Rolls back the page this request advanced to, but never below 0.
		if (tabIndex == 0 && fragment.ongoingPage > 0) {
			--fragment.ongoingPage;
		} else if (tabIndex == 1 && fragment.finishedPage > 0) {
			--fragment.finishedPage;
		}

		if (tabIndex == 0 && (fragment.ongoingStudents == null || fragment.ongoingStudents.isEmpty())) {
			fragment.ongoingStudents = fragment.dbHelper.loadStudents(tabIndex, userId);
			fragment.ongoingAdapter.notifyDataSetChanged();
			fragment.ongoingCount = fragment.prefs.getInt("ongoing_count" + userId, 0);
			int size = fragment.ongoingStudents.size();
			// Rebuilds the last loaded page index from the cached row count: with pageSize 30, 60
			// rows give 60 / 30 = 2, then minus 1 because 60 % 30 == 0, so page 1; 65 rows give
			// page 2.
			fragment.ongoingPage = size / fragment.pageSize;
			if (fragment.ongoingPage > 0) {
				fragment.ongoingPage -= (size % fragment.pageSize == 0 ? 1 : 0);
			}
			fragment.ongoingTab.setText("学习中(" + fragment.ongoingCount + ")");
		} else if (tabIndex == 1 && (fragment.finishedStudents == null || fragment.finishedStudents.isEmpty())) {
			fragment.finishedStudents = fragment.dbHelper.loadStudents(tabIndex, userId);
			fragment.finishedAdapter.notifyDataSetChanged();
			fragment.finishedCount = fragment.prefs.getInt("finish_count" + userId, 0);
			int size = fragment.finishedStudents.size();
			fragment.finishedPage = size / fragment.pageSize;
			if (fragment.finishedPage > 0) {
				fragment.finishedPage -= (size % fragment.pageSize == 0 ? 1 : 0);
			}
			fragment.finishedTab.setText("已毕业(" + fragment.finishedCount + ")");
		}
		if (fragment.finishedStudents == null || fragment.finishedStudents.size() == 0) {
			fragment.listViews.get(1).setMode(Mode.PULL_FROM_START);
		} else {
			fragment.listViews.get(1).setMode(Mode.BOTH);
		}
		if (fragment.ongoingStudents == null || fragment.ongoingStudents.size() == 0) {
			fragment.listViews.get(0).setMode(Mode.PULL_FROM_START);
		} else {
			fragment.listViews.get(0).setMode(Mode.BOTH);
		}
		Log.e("StudentFragment", "get students list failed : " + code + ", " + message);
		// Code -54 shows the network_error toast, and the error panel then appears only when tab 0
		// still has no rows, from neither the server nor the cache.
		if (code == -54) {
			CustomToast.makeText(fragment.activity, R.string.network_error);
			if (tabIndex == 0 && (fragment.ongoingStudents != null && !fragment.ongoingStudents.isEmpty())) {
				fragment.finishLoading(true);
			} else if (tabIndex == 0) {
				fragment.finishLoading(false);
			}
		} else {
			if (tabIndex == 0) {
				fragment.finishLoading(true);
			}
			CustomToast.makeText(fragment.activity, message);
		}
	}
}
