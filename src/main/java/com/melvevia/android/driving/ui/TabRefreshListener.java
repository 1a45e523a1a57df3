/*
 * Links the pull gestures of one tab's list to StudentListFragment.loadStudents. Pull-down resets
 * the tab's page counter to 0 and reloads the first page. Pull-up advances the counter and asks
 * for the next page, which StudentListCallback appends, or rolls back if the page is empty. Both
 * set skipLoadingAnim first, so the list's own refresh header stands in for the full loading
 * panel.
 */
package com.melvevia.android.driving.ui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class TabRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final StudentListFragment fragment;
	final int tabIndex;

	TabRefreshListener(StudentListFragment fragment, int tabIndex) {
		this.fragment = fragment;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.skipLoadingAnim = true;
		// pull to refresh
		if (tabIndex == 0) {
			fragment.ongoingPage = 0;
		} else {
			fragment.finishedPage = 0;
		}
		fragment.loadStudents(tabIndex == 0 ? fragment.ongoingPage : fragment.finishedPage, fragment.pageSize, tabIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.skipLoadingAnim = true;
		// pull to load
		if (tabIndex == 0) {
			++fragment.ongoingPage;
		} else {
			++fragment.finishedPage;
		}
		fragment.loadStudents(tabIndex == 0 ? fragment.ongoingPage : fragment.finishedPage, fragment.pageSize, tabIndex);
	}

}
