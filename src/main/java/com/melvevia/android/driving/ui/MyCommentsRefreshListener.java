package com.melvevia.android.driving.ui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the comment list down reloads it from the first page; pulling it up asks for the next
 * page, which CommentListCallback appends.
 */
final class MyCommentsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyCommentsActivity activity;

    MyCommentsRefreshListener(MyCommentsActivity myCommentsActivity) {
        this.activity = myCommentsActivity;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page numbering starts at 0, and a pull down always goes back to it.
        activity.page = 0;
        activity.loadComments();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request is sent, so loadComments reads the next page number.
        ++activity.page;
        activity.loadComments();
    }
}
