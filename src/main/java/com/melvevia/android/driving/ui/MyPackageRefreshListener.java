package com.melvevia.android.driving.ui;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loads the packages again, from the error view's retry or from pulling the list down.
 */
final class MyPackageRefreshListener implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    final MyPackageActivity activity;

    MyPackageRefreshListener(MyPackageActivity myPackageActivity) {
        this.activity = myPackageActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both entry points call the same loader. PackageListCallback ends the pull-to-refresh and
        // sets the loading and error views on either outcome.
        this.activity.loadPackages();
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.activity.loadPackages();
    }
}
