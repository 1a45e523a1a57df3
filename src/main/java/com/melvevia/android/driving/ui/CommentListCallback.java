package com.melvevia.android.driving.ui;

import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.CommentInfo;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;

/**
 * Applies one page of comments to MyCommentsActivity: page 0 replaces the list, later pages
 * append. It ends the pull-to-refresh and shows the error view when nothing is on screen.
 */
final class CommentListCallback implements ServerService.Callback {
    final MyCommentsActivity activity;

    CommentListCallback(MyCommentsActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object params) {
        // Ended first on both paths, so a pull gesture never stays stuck.
        activity.listView.onRefreshComplete();
        // The reply must be an ArrayList of CommentInfo, as CommentsLoadTask returns.
        ArrayList<CommentInfo> page = (ArrayList<CommentInfo>) params;
        // The first reply and any refresh (page 0) replace the list, dropping pages that were
        // appended before.
        if (activity.comments == null || activity.page == 0) {
            activity.comments = page;
        } else {
            activity.comments.addAll(page);
        }
        activity.adapter.notifyDataSetChanged();
        // BOTH turns on pull-up, which asks for the next page.
        activity.listView.setMode(Mode.BOTH);
        activity.hideLoading(true);
    }

    @Override
    public final void onError(int errorCode, String errorString) {
        activity.listView.onRefreshComplete();
        Log.e("MyCommentsActivity", "get comments failed :" + errorCode + ", " + errorString);
        // -55 is a success reply with an empty page: past the last page the counter is undone so
        // the next pull up asks for the same page; on page 0 the coach has no comments.
        if (errorCode == -55) {
            if (activity.page > 0) {
                --activity.page;
            } else {
                activity.comments = new ArrayList<CommentInfo>();
                activity.adapter.notifyDataSetChanged();
                // Pull-up is turned off when there is nothing to page through.
                activity.listView.setMode(Mode.PULL_FROM_START);
            }
            activity.hideLoading(true);
            return;
        }
        // Other failures also undo the page counter, so a retry asks for the same page.
        if (activity.page > 0) {
            --activity.page;
        }
        // The error view covers the list only when no comment is shown.
        activity.hideLoading(activity.comments != null && !activity.comments.isEmpty());
        // -54 gets a fixed network message. Other codes show the server's text.
        if (errorCode == -54) {
            CustomToast.makeText(activity, R.string.network_error);
        } else {
            CustomToast.makeText(activity, errorString);
        }
    }
}
